/*
 * Loads every level's brick layout from the "ModeFree.xml" asset on a background task. The
 * constructor empties LevelData.levels and starts the task, so until it finishes
 * LevelData.getLevel returns null and BrickLayer shows no bricks. Each Level element becomes a
 * list of {type, x, y, rotation} arrays from its Sprite children, and onPostExecute publishes the
 * lists to LevelData, computes sizes, sets loaded and sends the updateInfo event.
 */
package com.welritia.game;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.welritia.magicball_utility.EventNames;
import com.welritia.magicball_utility.MessageSender;

public class LevelLoader {
	Context context;
	public static boolean loaded=false;
	public LevelLoader(Context context){
		this.context=context;
		LevelData.levels=new ArrayList<ArrayList>();
		
		//loading the level file asynchronously
		new LevelLoadTask().execute();
	}
	/*
	 * Asynchronous level loading task reads the levels from the assets and stores them in an array list
	 * All levels loaded at once into "levels" array list  
	 * After loading is complete, "levels" array list is assigned to "LevelData.levels" array
	 * */
	class LevelLoadTask extends AsyncTask<Void, Void, Void>{
		protected ArrayList<ArrayList> levels;
		protected ArrayList<Integer[]> currentLevel;
		protected void onPreExecute() {
			super.onPreExecute();
			levels=new ArrayList<ArrayList>();
			currentLevel=new ArrayList<Integer[]>();
		} 

		protected Void doInBackground(Void... params) {
			XmlReader xmlReader=new XmlReader();
			AssetManager assetManager = context.getAssets();
			try{
				// This local list hides the levels field, which is why results go to this.levels.
				NodeList levels = xmlReader.parse(assetManager.open("ModeFree.xml")).getElementsByTagName("Level");
								
				for(int i=0; i<levels.getLength(); i++){
					NodeList sprites = ((Element)levels.item(i)).getElementsByTagName("Sprite");
					currentLevel = new ArrayList<Integer[]>();
						for(int j=0; j<sprites.getLength(); j++){
							Element spriteElm=(Element)sprites.item(j);
							
							String type = xmlReader.getValue(spriteElm, "Type");
							String state = xmlReader.getValue(spriteElm, "StateValue");
							String x = xmlReader.getValue(spriteElm, "xPosition");
							String y = xmlReader.getValue(spriteElm, "yPosition");
							String rot = xmlReader.getValue(spriteElm, "Rotation");
							// Missing or empty values fall back to "0".
							if(type != null && type != "") {} else type = "0";
							if(state != null && state != "") {} else state = "0";
							if(x != null && x != "") {} else x = "0";
							if(y != null && y != "") {} else y = "0";
							if(rot != null && rot != "") {} else rot = "0";
							
							// Values are read as floats and rounded, so "12.6" becomes 13.
							int typ = Integer.parseInt(""+Math.round(Float.parseFloat(type.trim())));
							int stateValue = Integer.parseInt(""+Math.round(Float.parseFloat(state.trim())));
							
							//setting brick offset 
							int xPos = Integer.parseInt(""+Math.round(Float.parseFloat(x.trim())))-38;
							
							//y is converted to a transformed value
							int yPos = Integer.parseInt(""+Math.round(Float.parseFloat(y.trim())))+150;
							int rotation = Integer.parseInt(""+Math.round(Float.parseFloat(rot.trim())));
							
							// State value 2 marks a variant stored as type plus 100, e.g. 3
							// becomes 103.
							if(stateValue==2)
								typ=typ+100;
							
							// Removes a 5-unit gap per 70-wide column: the first p with xPos at
							// most p*70 shifts it left by (p-1)*5, so 200 stops at p=3 and becomes
							// 190; positions above 700 are unchanged.
							for(int p=1;p<=10;p++){
								if(xPos<=p*70){
									xPos=xPos-((p-1)*5);
									break;
								}
							}
							
							if(typ==6 || typ==7 || typ==8){
								xPos=xPos+1;
								yPos=yPos-18;
							}
							// Types 6 to 8 and 106 to 108 are not stored; kept entries stay in XML
							// order, which BrickLayer uses as the brick index for
							// PowerBank.positionMap.
							if (typ != 6 && typ != 7 && typ != 8 && typ != 106
									&& typ != 107 && typ != 108) {
								Integer[] values = { typ, xPos, yPos, rotation };
								currentLevel.add(values);
								
							}	
						}
						this.levels.add(currentLevel);
				}
			}catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		/**
		 * loaded becomes true only after LevelData is filled and its sizes computed.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			LevelData.levels=levels;
			LevelData.computeLevelSizes();
			System.gc();
			LevelLoader.loaded=true;
			MessageSender.sendToSelectBooster(MessageSender.createEventMessage(EventNames.updateInfo));
		}
	}
}

package com.welritia.game;

import java.util.ArrayList;

public class LevelData {
	public static ArrayList<ArrayList> levels;
	public static ArrayList<Integer> levelSizes;
	/*
	 * Method to get a copy of a level's brick data
	 */
	public static ArrayList<Integer[]> getLevel(int levelNo){
		// Returns null past the last level. The copy is shallow, so the Integer[] rows are shared
		// with the stored level.
		if(levelNo>=levels.size())
			return null;
		else return new ArrayList<Integer[]>(levels.get(levelNo));
	}
	/*
	 * method to compute the each level's size and store to levelSizes array
	 */
	public static void computeLevelSizes(){
		try{
		levelSizes=new ArrayList<Integer>();
		// Assumes 125 levels. With fewer, the exception stops the loop and levelSizes keeps only
		// the sizes already added.
		for(int i=0;i<125;i++)
			levelSizes.add(getLevelSize(i));
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/*
	 * method to return a particular level's size
	 */
	public static int getLevelSize(int levelNo){
		return levels.get(levelNo).size();
	}
}

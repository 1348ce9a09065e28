/*
 * Turns a level stream into a DOM document and reads element text from it.
 */
package com.welritia.game;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlReader {
	/**
	 * Parse failures come back as IOException, the one LevelLoader catches.
	 */
	public Document parse(InputStream in) throws IOException{
		try{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		catch(ParserConfigurationException | SAXException e){
			throw new IOException(e);
		}
		finally{
			// The stream is closed whether parsing succeeds or fails, so callers cannot read it
			// again.
			in.close();
		}
	}
	/**
	 * Text of the element's first tag child, or null when it has none.
	 */
	public String getValue(Element element,String tag){
		// getElementsByTagName searches all descendants in document order, so a nested element
		// with the same tag can be the one returned.
		NodeList nodes=element.getElementsByTagName(tag);
		if(nodes.getLength()==0)
			return null;
		return nodes.item(0).getTextContent();
	}
}

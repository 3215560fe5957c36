/*
 * SAX handler for the restore reply: it keeps the value attribute of a "result" element in
 * myresult and turns each "file" element's type, url and path attributes into a Weather. The entry
 * is added to the list when its element closes. The list is static, shared by every handler
 * instance, and replaced at each document start; getObject returns it.
 */
package gts.td2.am.full;

import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import lanlavia.com.xmlparseHandler;

public class WeatherHandler extends xmlparseHandler
{
	public static ArrayList<Weather> weatherList;
	private Weather weather;
	public String myresult = "";
	
	@Override
	public void startDocument() throws SAXException 
	{
		weatherList = new ArrayList<Weather>();
	}

	@Override
	public void endDocument() throws SAXException {
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attr) throws SAXException 
	{
		
		Log.i("test", "localName"+ localName);
		if (localName.equals("result")) {

			Log.i("test", "result"+ attr.getValue("value"));
			// Each "result" element overwrites the previous value; without one, myresult stays
			// empty.
			myresult = attr.getValue("value");
		}
		if (localName.equals("file")) {
			weather = new Weather();
			weather.set_type(attr.getValue("type"));	
			weather.set_url(attr.getValue("url"));
			weather.set_path(attr.getValue("path"));
		}
		
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException 
	{
		// The null check skips a closing "file" tag that has no open entry.
		if (localName.equals("file") && weather != null) {
			weatherList.add(weather);
			weather = null;
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
	}
	
	// 返回解析得到的文件列表
		public Object getObject() {
			return weatherList;
		}
}

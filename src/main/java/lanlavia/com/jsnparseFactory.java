/*
 * Reads an entire input stream into memory, decodes it with the given charset and parses it as
 * JSON, passing each parse event on to a jsnparseHandler. The anonymous ContentHandler turns
 * json-simple's streaming events into the handler's document, row, array and element calls. It
 * tracks the current entry key and whether that entry's value was a primitive. All the work
 * happens inside the constructor, so the handler already holds its results when the constructor
 * returns.
 */
package lanlavia.com;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.simple.parser.ContentHandler;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class jsnparseFactory {
	private	String			codeset = "utf-8";
	private	final int		BUFSIZE		=	1024;
	private	byte		[]	buffer			=	null;
	private jsnparseHandler			handler = null; 
	public	jsnparseFactory(InputStream in ,jsnparseHandler handle ,String charset) throws Exception {
		if(handle == null)throw new Exception("null parse handle exception!");
		byte buf []	=	new byte[BUFSIZE];
		int		num	=	0;
		ByteArrayOutputStream out	=	new ByteArrayOutputStream();
		out.reset();
		// Reads until read returns -1, so the whole body is in out before any decoding starts.
		do{
			num	=	in.read(buf);
			if(num > 0) out.write(buf,0,num);
		}while(num!=-1);
		codeset	=	charset;
		handler	=	handle;
		JSONParser parser=new JSONParser();
		
		String		jsonText = new String(out.toByteArray(),codeset);

		ContentHandler  myHandler =  new  ContentHandler(){		
			// Key of the latest entry started, which endRow and endArray report. For
			// {"a":{"b":1}}, endRow therefore receives "b", the last key inside the inner object.
			String	mykey	=	"";
			String	myval	=	"";
			// True from the moment a primitive value is seen until the next object or array ends,
			// so endObjectEntry reports an element only for primitive values and not for nested
			// objects or arrays.
			boolean	myprim	=	false;
			@Override
			public boolean  endArray() throws ParseException {
				myprim	=	false;
				// Handler exceptions are printed and swallowed here and in the callbacks below,
				// and returning true keeps the parse going.
				try {
					handler.endArray(mykey);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
			@Override
			public  void  endJSON()  throws  ParseException {
				try {
					handler.endDocument();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public  boolean  endObject()  throws  ParseException {
				myprim	=	false;
				try {
					handler.endRow(mykey);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return  true ;
			}
			@Override
			public boolean  endObjectEntry()  throws  ParseException {
				try {
					if(myprim) handler.onElement(mykey,myval);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return  true ;
			}
			@Override
			public  boolean  primitive(Object  value)  throws  ParseException { 
				myval = value!=null?value.toString():null;
				myprim	=	true;
				return  true ;
			}
			@Override
			public  boolean  startArray()  throws  ParseException { 
				try {
					handler.startArray();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return  true ;
			}
			@Override
			public  void  startJSON()  throws  ParseException {
				try {
					handler.startDocument();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public  boolean  startObject()  throws  ParseException { 
				try {
					handler.startRow();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return  true ;
			}
			@Override
			public boolean  startObjectEntry(String  key)  throws  ParseException {
				mykey	=	key;  
				return  true ;
			}
		};
		try{			 
			parser.parse(jsonText,myHandler); 
		}catch(ParseException pe){
			// JSON syntax errors surface as a plain Exception that wraps the ParseException.
			throw new Exception(pe);
		}
	}
	
	
	
}

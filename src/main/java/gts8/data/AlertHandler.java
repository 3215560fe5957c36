package gts8.data;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import lanlavia.com.xmlparseHandler;

/**
 * 解析服务器的 xml/alert.xml 错误提示表：
 * &lt;alerts&gt;&lt;alert name="错误ID" value="提示内容"/&gt;...&lt;/alerts&gt;
 */
public class AlertHandler extends xmlparseHandler
{
	public List<Alert> mylist;
	
	@Override
	public void startDocument() throws SAXException 
	{
		// A fresh list per document, so a reused handler never mixes two parses.
		mylist = new ArrayList<Alert>();
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attr) throws SAXException 
	{
		// localName is empty when the parser is not namespace-aware; qName then holds the tag.
		String name = localName.length() > 0 ? localName : qName;
		if (name.equals("alert")) {
			Alert alert = new Alert();
			// A missing attribute gives null.
			alert.set_name(attr.getValue("name"));
			alert.set_value(attr.getValue("value"));
			mylist.add(alert);
		}
	}

	// 返回解析得到的提示列表
	public Object getObject() {
		return mylist;
	}
}

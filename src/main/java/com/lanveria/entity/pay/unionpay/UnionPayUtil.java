/*
 * XML helpers for the card payment exchange: building the request message, converting between
 * strings and DOM documents, and extracting fields from the reply. getMessage parses a fixed root
 * through stringConvertXML, adds one child per map entry and serialises the result with
 * xmlConvertString. strParseXML handles the reply on its own. Conversion failures are swallowed
 * and surface as null returns or null array slots, so callers must check for them.
 */
package com.lanveria.entity.pay.unionpay;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class UnionPayUtil {
	private static final String ENCODING="utf-8";
	
	
	/**
	 * 将参数组装成请求XML字符串
	 * @param map 参数名及参数值
	 * @return 去掉换行和制表符后的XML字符串
	 */
	public static String getMessage(Map<String, String> map){
		
		// Root template; each map entry becomes a child element of upomp.
		String data = "<upomp application=\"LanchPay.Req\"></upomp>";
		Document doc= stringConvertXML(data);

		Iterator<String> it = map.keySet().iterator();

		while (it.hasNext()) {
			String key = it.next();
			// getElementsByTagName searches the whole document, so an element already present with
			// that name is reused and only its text is replaced. Children appear in the map's
			// iteration order, which for a HashMap is unspecified.
			if(doc.getElementsByTagName(key).getLength() == 0) {
				Element element = doc.createElement(key);
				doc.getFirstChild().appendChild(element);
			}
			doc.getElementsByTagName(key).item(0).setTextContent(map.get(key));
			}
		
		// Strips the line breaks and tabs the transformer may insert, so the request is one line;
		// for example "<a>\n\t<b>x</b>\n</a>" becomes "<a><b>x</b></a>".
		data=xmlConvertString(doc).replaceAll("\r|\n|\t", "");
		return data;
		
	}
	
	/** 转化XML函数 **/
    /**
     * 将String字串进行xml文档的格式转换，转化成XML对象形式 
     * @param 字符串 ，要被转换成XML对象的字符串 
     * @return 返回转化后的XML Document 
     */
	public static Document stringConvertXML(String data) {
		return stringConvertXML(data, "");
	}

	/**
	 * prefix is placed before data verbatim, and the combined text is encoded as UTF-8 for the
	 * parser. Returns null if parsing fails.
	 */
	public static Document stringConvertXML(String data, String prefix) {
		StringBuilder sXML = new StringBuilder(prefix);
		sXML.append(data);
		Document doc = null;
		InputStream is;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			is = new ByteArrayInputStream(sXML.toString().getBytes(ENCODING));
			doc = dbf.newDocumentBuilder().parse(is);
			is.close();
		} catch (Exception e) {
		}
		return doc;

	}


    /**
     * 将 xml 对象装换成字符串
     * 
     * @param doc
     */
	public static String xmlConvertString(Document doc) {
        TransformerFactory tf = null;
        Transformer t = null;
        ByteArrayOutputStream bos = null;
        String xmlStr = null;
        try {
            tf = TransformerFactory.newInstance();
            t = tf.newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, ENCODING);
            bos = new ByteArrayOutputStream();
            // Output is declared UTF-8; any transform error leaves xmlStr null.
            t.transform(new DOMSource(doc), new StreamResult(bos));
            xmlStr = bos.toString();
        } catch (Exception e) {
        }
        return xmlStr;
        
    }

    
    
	/**
	 * 输入为开通版XML字符串。
	 * @return
	 * 0 - merchantId
     * 1 - merchantOrderId
     * 2 - merchantOrderTime
     * 3 - respCode
     * 4 - respDesc
	 */
public static String[] strParseXML(String str){
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		// Slots stay null for absent elements; slots 1 to 4 are filled only when merchantId has a
		// non-empty text value.
		String [] retrunPare = new String[5];

		// 禁止DOCTYPE声明，避免外部实体注入
		try {
			// If the factory does not support this feature, the exception is ignored and parsing
			// goes on with the factory's defaults.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			
		}

		try {
			builder = factory.newDocumentBuilder();
			
		} catch (ParserConfigurationException e) {
			
		}
		Document doc = null;
		try {
			// A malformed reply leaves doc null, which the check below turns into an all-null
			// array.
			doc = builder.parse(new ByteArrayInputStream(str.getBytes()));
		} catch (SAXException | IOException e) {
			
		}
		
		//判断返回数据中是否包含merchantId信息 
		if(doc != null && doc.getElementsByTagName("merchantId").item(0) != null
				&& doc.getElementsByTagName("merchantId").item(0).getFirstChild() != null){
				
				// Each value is the text of the first child node of the first matching element
				// found anywhere in the document.
				retrunPare[0] = doc.getElementsByTagName("merchantId").item(0).getFirstChild().getNodeValue();
				if(!retrunPare[0].equals("")){
					
					
					if(doc.getElementsByTagName("merchantOrderId").item(0) != null
							&& doc.getElementsByTagName("merchantOrderId").item(0).getFirstChild() != null){
						retrunPare[1] = doc.getElementsByTagName("merchantOrderId").item(0).getFirstChild().getNodeValue();
					}
					
					if(doc.getElementsByTagName("merchantOrderTime").item(0) != null
							&& doc.getElementsByTagName("merchantOrderTime").item(0).getFirstChild() != null){
						retrunPare[2] = doc.getElementsByTagName("merchantOrderTime").item(0).getFirstChild().getNodeValue();
					}
				
					if(doc.getElementsByTagName("respCode").item(0) != null
							&& doc.getElementsByTagName("respCode").item(0).getFirstChild() != null){
						retrunPare[3] = doc.getElementsByTagName("respCode").item(0).getFirstChild().getNodeValue();
					}
					
					if(doc.getElementsByTagName("respDesc").item(0) != null
							&& doc.getElementsByTagName("respDesc").item(0).getFirstChild() != null){
						retrunPare[4] = doc.getElementsByTagName("respDesc").item(0).getFirstChild().getNodeValue();
					}
						
						
				}
		}	
		
		return retrunPare;
	}
}

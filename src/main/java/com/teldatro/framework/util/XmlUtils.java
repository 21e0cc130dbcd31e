/*
 * Converts objects to XML by reflection and back again through XmlObjectHandler, and re-indents
 * XML text. toXml names each element after the object's simple class name, or after the holding
 * field when the object is nested, and puts the full class name in a class attribute. Each
 * declared field becomes a child element whose value comes from a public getter. fromXml parses
 * such text with SAX and returns the rebuilt root.
 */
package com.teldatro.framework.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class XmlUtils {

	public static Object fromXml(String xml) {

		// The literal text "null" is rejected just like a null or empty string. Any parser or
		// handler failure, including a number that cannot be parsed, is rethrown as
		// IllegalArgumentException.
		if (xml == null || xml.equals("null") || xml.equals("")) {
			throw new NullPointerException("xml is null");
		}

		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		XmlObjectHandler xmlObjectHandler = new XmlObjectHandler();
		try {
			SAXParser v_SAXParser = saxParserFactory.newSAXParser();
			XMLReader xmlReader = v_SAXParser.getXMLReader();
			// Block external entities where the parser supports it
			try {
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			xmlReader.setContentHandler(xmlObjectHandler);
			xmlReader.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new IllegalArgumentException("xml could not be parsed", e);
		}
		return xmlObjectHandler.getResult();
	}

	public static String toXml(final Object object) {

		if (object == null) {
			throw new NullPointerException("object is null");
		}

		StringBuffer xmlBuffer = new StringBuffer(
				"<?xml version='1.0' encoding='UTF-8'?>");

		// A top-level list is written inside a List element. The handler reads that element back
		// as an ArrayList, whatever class the original list had.
		if (object instanceof List) {
			xmlBuffer.append("<List>");
			List<?> v_list = (List<?>) object;
			for (Object object2 : v_list) {
				appendObject(xmlBuffer, object2, null);
			}
			xmlBuffer.append("</List>");
		} else {
			appendObject(xmlBuffer, object, null);
		}
		return xmlBuffer.toString();
	}

	@SuppressWarnings("resource")
	public static String prettyPrint(String xml) {

		xml.trim();
		// Runs of spaces collapse to one everywhere, including inside text values, before line
		// breaks and tabs are removed.
		while (xml.contains("  ")) {
			xml = xml.replaceAll("  ", " ");
		}
		xml = xml.replaceAll("\r", "");
		xml = xml.replaceAll("\n", "");
		xml = xml.replaceAll("\t", "");
		xml = xml.replaceAll("> <", "><");
		xml = xml.replaceAll("> ", ">");
		xml = xml.replaceAll(" <", "<");
		// From here each tag boundary starts its own line. For example, "<a><b>1</b></a>" becomes
		// the lines "<a>", "<b>1</b>" and "</a>", and "<b>1</b>" is printed indented by two
		// spaces.
		xml = xml.replaceAll("><", ">\n<");
		String nowPrefix = "";
		BufferedReader br = new BufferedReader(new StringReader(xml));
		StringWriter sw = new StringWriter();
		String tmp;
		try {
			while ((tmp = br.readLine()) != null) {
				// Declarations and single-line elements keep the current indent
				if (tmp.startsWith("<?") || !tmp.startsWith("</")
						&& tmp.contains("</")) {
					sw.write(nowPrefix + tmp + "\n");
				} else if (tmp.startsWith("</")) {
					if (nowPrefix.length() > 1) {
						nowPrefix = nowPrefix.substring(0, nowPrefix.length()
								- ("  ").length());
					}
					sw.write(nowPrefix + tmp + "\n");
				} else if (tmp.equals("")) {
					nowPrefix = nowPrefix + "  ";
				} else {
					sw.write(nowPrefix + tmp + "\n");
					nowPrefix = nowPrefix + "  ";
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sw.toString().trim();
	}


	private static void appendObject(StringBuffer xmlBuffer, Object object,
			String string) {
		String className = object.getClass().getSimpleName();
		// A root object or a list item is named by its simple class name. A nested object is named
		// by the field that holds it, which is the name the handler later matches to set that
		// field.
		if (string == null) {
			xmlBuffer.append("<").append(className).append(" class='")
					.append(object.getClass().getName()).append("'>");
		} else {
			xmlBuffer.append("<").append(string).append(" class='")
					.append(object.getClass().getName()).append("'>");
		}
		// Every declared field is visited whatever its modifiers. A field that has no public
		// no-argument getter, or whose value is null, is written as an empty element, so the
		// handler leaves that field unchanged.
		Field fileds[] = object.getClass().getDeclaredFields();
		for (int i = 0; i < fileds.length; i++) {
			Field field = fileds[i];
			String fd_name = field.getName();
			Object fieldvalue = null;
			Method method = null;
			// Read the value through its getter, falling back to an "is" getter
			try {
				// For a field named active, getActive is tried first, and isActive only if that
				// lookup throws.
				String getter = "get" + fd_name.substring(0, 1).toUpperCase()
						+ fd_name.substring(1);
				method = object.getClass().getMethod(getter);
			} catch (Exception e) {
				String is = "is" + fd_name.substring(0, 1).toUpperCase()
						+ fd_name.substring(1);
				try {
					method = object.getClass().getMethod(is);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			if (method != null) {
				try {
					fieldvalue = method.invoke(object);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fieldvalue != null) {
				if (fieldvalue instanceof Date) {
					xmlBuffer.append("<").append(fd_name).append(">");
					xmlBuffer.append(DateUtil
							.format((Date) fieldvalue));
					xmlBuffer.append("</").append(fd_name).append(">");
				} else if ((fieldvalue instanceof Integer)
						|| (fieldvalue instanceof Double)
						|| (fieldvalue instanceof Long)
						|| (fieldvalue instanceof Boolean)
						|| (fieldvalue instanceof String)
						|| (fieldvalue instanceof Byte)
						|| (fieldvalue instanceof Float)) {
					xmlBuffer.append("<").append(fd_name).append(">");
					xmlBuffer.append(escapeXml(fieldvalue.toString()));
					xmlBuffer.append("</").append(fd_name).append(">");
				} else if (fieldvalue instanceof List) {
					appendList(xmlBuffer, fieldvalue, fd_name);
				} else {
					appendObject(xmlBuffer, fieldvalue, fd_name);
				}
			} else {
				xmlBuffer.append("<").append(fd_name).append(">");
				xmlBuffer.append("</").append(fd_name).append(">");
			}
		}
		if (string == null) {
			xmlBuffer.append("</").append(className).append(">");
		} else {
			xmlBuffer.append("</").append(string).append(">");
		}
	}

	private static void appendList(StringBuffer xmlBuffer, Object fieldvalue,
			String string) {
		if (string == null) {
			String className = fieldvalue.getClass().getSimpleName();
			xmlBuffer.append("<").append(className).append(" class='")
					.append(fieldvalue.getClass().getName()).append("'>");
		} else {
			// A list field carries the list's own class in its class attribute, so the handler
			// instantiates that class for it and not an ArrayList. Each item is then written under
			// its simple class name.
			xmlBuffer.append("<").append(string).append(" class='")
					.append(fieldvalue.getClass().getName()).append("'>");
		}
		List<?> v_list = (List<?>) fieldvalue;
		for (Object object2 : v_list) {
			appendObject(xmlBuffer, object2, null);
		}
		xmlBuffer.append("</").append(string).append(">");
	}

	/**
	 * Only &, < and > are replaced. Quotes stay as they are, because values are written only as
	 * element text.
	 */
	private static String escapeXml(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}

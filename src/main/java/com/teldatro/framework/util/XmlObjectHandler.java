/*
 * SAX handler that rebuilds objects from XML shaped the way XmlUtils.toXml writes it. An element
 * with a class attribute is instantiated by reflection, and an element named List (in any case)
 * becomes an ArrayList. Each new object is pushed on objectStack and its tag on nameStack. The
 * text of a leaf element is converted and stored in the field of the same name on the top object.
 * When an object's own tag closes, the object is added to its parent list or set on the parent
 * field with that name, then popped.
 */
package com.teldatro.framework.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;


class XmlObjectHandler extends DefaultHandler {
	/**
	 * objectStack and nameStack move together, because a tag is pushed only when an object is
	 * pushed.
	 */
	private List<Object> objectStack = new LinkedList<Object>();
	private List<String> nameStack = new LinkedList<String>();
	private String currentTag;
	private StringBuffer textBuffer = new StringBuffer();
	// Depth inside an element whose class could not be made; its content is skipped
	private int skipDepth;

	public Object getResult() {
		return objectStack.isEmpty() ? null : objectStack.get(0);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		currentTag = qName;
		// Text is cleared at every start tag, so whitespace between sibling elements never reaches
		// a field value.
		textBuffer.setLength(0);
		if (skipDepth > 0) {
			skipDepth++;
			return;
		}
		if (qName.equalsIgnoreCase("List")) {
			List<Object> objects = new ArrayList<Object>();
			objectStack.add(objects);
			nameStack.add(qName);
		} else {
			String classString = attributes.getValue("class");
			if (classString != null) {
				try {
					Object object = Class.forName(classString).newInstance();
					objectStack.add(object);
					nameStack.add(qName);
				} catch (Exception e) {
					e.printStackTrace();
					// The failed element pushed nothing. It therefore counts as depth 1, nested
					// starts and ends move the count up and down, and the element's own end tag
					// brings it back to 0.
					skipDepth = 1;
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (skipDepth > 0) {
			skipDepth--;
			textBuffer.setLength(0);
			return;
		}
		// Text content is assigned to the field named by the last opened tag
		if (textBuffer.length() > 0 && qName.equals(currentTag) && !objectStack.isEmpty()) {
			String text = textBuffer.toString();
			Field fild, fileds[] = objectStack.get(objectStack.size() - 1)
					.getClass().getDeclaredFields();
			Object objTemp = null;
			for (int i = 0; i < fileds.length; i++) {
				fild = fileds[i];
				if (fild.getName().equals(currentTag)) {
					fild.setAccessible(true);
					Class<?> cls = fild.getType();
					String fieldType = cls.getSimpleName().toString();
					// Conversion is chosen by the simple name of the field type. The
					// case-insensitive checks also match wrappers such as Long or Double. A
					// malformed number throws out of the parse, and fields of other types keep
					// their value.
					if (fieldType.equals("int") || fieldType.equals("Integer")) {
						objTemp = Integer.parseInt(text);
					} else if (fieldType.equalsIgnoreCase("String")) {
						objTemp = text;
					} else if (fieldType.equalsIgnoreCase("double")) {
						objTemp = Double.parseDouble(text);
					} else if (fieldType.equalsIgnoreCase("boolean")) {
						objTemp = Boolean.parseBoolean(text);
					} else if (fieldType.equalsIgnoreCase("long")) {
						objTemp = Long.parseLong(text);
					} else if (fieldType.equalsIgnoreCase("Date")) {
						objTemp = DateUtil
								.parse(text);
					} else if (fieldType.equalsIgnoreCase("float")) {
						objTemp = Float.parseFloat(text);
					} else if (fieldType.equalsIgnoreCase("byte")) {
						objTemp = Byte.parseByte(text);
					} else {
						objTemp = null;
					}
					if (objTemp != null) {
						try {
							fild.set(objectStack.get(objectStack.size() - 1),
									objTemp);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				}
			}
			textBuffer.delete(0, textBuffer.length());
		}
		// Closing a nested object: attach it to its parent and pop it
		if (!nameStack.isEmpty() && nameStack.get(nameStack.size() - 1).equals(qName)
				&& objectStack.size() > 1) {
			Object v_object = objectStack.get(objectStack.size() - 2);
			Object v_val = objectStack.get(objectStack.size() - 1);
			if (v_object instanceof java.util.List) {
				((List<Object>) v_object).add(v_val);
			} else {
				Field fild, fileds[] = v_object.getClass().getDeclaredFields();
				for (int i = 0; i < fileds.length; i++) {
					fild = fileds[i];
					if (fild.getName().equals(qName)) {
						fild.setAccessible(true);
						try {
							fild.set(v_object, v_val);
							break;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			objectStack.remove(objectStack.size() - 1);
			nameStack.remove(nameStack.size() - 1);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		textBuffer.append(new String(ch, start, length));
	}
}

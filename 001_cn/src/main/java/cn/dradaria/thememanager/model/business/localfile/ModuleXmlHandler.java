/*
 * Flattens an XML document into one map from element name to trimmed text. For elements that
 * ThemeDescription.isMixThemeModuleTag accepts, it also records each attribute under the tag name
 * joined with the attribute name. Those attribute entries are kept apart while parsing and merged
 * into values in endDocument. They therefore override any element entry with the same key. A
 * repeated element name keeps only the last value.
 */
package cn.dradaria.thememanager.model.business.localfile;

import android.text.TextUtils;

import cn.dradaria.thememanager.model.data.ThemeDescription;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @ClassName: ModuleXmlHandler
 */
public class ModuleXmlHandler extends DefaultHandler {

    /**
     * Filled as elements close; it is complete only after endDocument has run.
     */
    private HashMap<String, String> values = new HashMap<>();
    /**
     * Keys are tag name plus attribute name with no separator. For example, tag "icons" with
     * attribute "id" is stored as "iconsid".
     */
    private HashMap<String, String> moduleAttributes = new HashMap<>();

    /**
     * Created in startDocument, so the other callbacks need that to have run first.
     */
    private StringBuffer textBuffer;
    public HashMap<String, String> getValues() {
        return values;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // A parser may deliver one text run in several chunks, so each chunk is appended to the
        // buffer.
        String data = new String(ch, start, length);
        if (!TextUtils.isEmpty(data)) {
            textBuffer.append(data);
        }
    }

    @Override
    public void endDocument() throws SAXException {
        // Putting the attributes in last lets them replace element text stored under the same key.
        values.putAll(moduleAttributes);
        textBuffer = null;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Holds all text since the previous end tag. A parent's text that comes before a child is
        // therefore credited to the child. localName is empty unless the parser is
        // namespace-aware; then the tag name is qName.
        String result = textBuffer.toString();
        values.put(TextUtils.isEmpty(localName) ? qName : localName, result.trim());
        // Empties the buffer, so the next element collects only text that comes after this end
        // tag.
        textBuffer.delete(0, result.length());

    }

    @Override
    public void startDocument() throws SAXException {
        textBuffer = new StringBuffer();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Without namespace awareness localName is empty, so the qualified name is used in its
        // place.
        if (TextUtils.isEmpty(localName)) {
            localName = qName;
        }
        if (ThemeDescription.isMixThemeModuleTag(localName) &&
                attributes != null) {
            int length = attributes.getLength();
            for (int i = 0; i < length; i++) {
                // Uses the same rule for attribute names as for tag names: the local name if
                // present, otherwise the qualified name.
                String attrName = TextUtils.isEmpty(attributes.getLocalName(i))
                        ? attributes.getQName(i) : attributes.getLocalName(i);
                String attrValue = attributes.getValue(i);
                moduleAttributes.put(localName + attrName, attrValue);
            }
        }
    }
}

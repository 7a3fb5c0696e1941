/*
 * Holds a bracket's classification, division and name, and encodes them as one pipe-separated
 * title such as "classification|division|name", where the leading parts may be absent.
 * elementsFromString right-aligns the tokens into a three-slot array and stringFromElements joins
 * them back, skipping null slots. toString builds that title, and equals, hashCode and render all
 * go through it; the XML constructor parses it back from the Title child. compareTo orders by
 * classification, then division, then name, with a null part sorting first.
 */
package com.jalroto.Shared;

import java.util.Objects;

import org.w3c.dom.Element;

public class RemoteBracketInfo implements Comparable<RemoteBracketInfo>
{
    // Element and attribute tags
	static public final String ENTRY_PARENT        = "Bracket";
	static public final String BRACKET_TITLE       = "Title";     				// Composite title (a string).
    static public final String POOL_FINALS_SUFFIX  = "-finals";
    
    // Encoding...
    static public String[] elementsFromString(String name)
    {
        if (null == name)
            return null;
        name = name.trim();
        if (0 == name.length())
            return null;
        // The limit of -1 keeps trailing empty tokens, so "Open|" yields an empty last token that
        // the loop below rejects instead of letting split drop it.
        String tokens[] = name.split("\\|", -1);
        if (tokens.length < 1 || tokens.length > 3)
            return null;
        String[] retVal = new String[3];
        // Fills from the end, so "Open|Gold" gives {null, "Open", "Gold"}: i=1 sets slot 2 and i=0
        // sets slot 1, while slot 0 stays null.
        for (int i = tokens.length - 1, j = retVal.length - 1; i >= 0; i--, j--) {
        	retVal[j] = tokens[i].trim();
        	if (0 == retVal[j].length()) // Fail on encoding errors
        		return null;
        }

        return retVal;
    }
    
    static public String stringFromElements(String elements[])
    {
        if (null == elements || 3 != elements.length)
            return null;
        String retVal = elements[2];
        // Null leading slots are left out, so the result parses back through elementsFromString to
        // the same array.
        if (null != elements[1])
            retVal = elements[1] + '|' + retVal;
        if (null != elements[0])
            retVal = elements[0] + '|' + retVal;
        return retVal;
    }
    
    static public int isPoolBracketName(String name)
    {
        // Pool names end with a bracketed number, such as "[3]", or with -finals.
        
        if (null == name || 0 == name.length())
            return -1;
        
        if (!name.endsWith("]"))
        {
            // Could be XXX-finals
            if (name.length()  > POOL_FINALS_SUFFIX.length() && name.toLowerCase().endsWith(POOL_FINALS_SUFFIX))
                return 0;
            return -1;
        }
        
        // Ends with "]": return the positive number following the last "[", else -1.

        int openIndex = name.lastIndexOf("[");
        if (-1 == openIndex)
            return -1;

        // Takes the text between the last "[" and the final "]": "Pool A[3]" gives "3" and so 3,
        // while "[0]" or "[x]" gives -1.
        String numberText = name.substring(openIndex + 1, name.length() - 1);
        int value = -1;
        try {
            value = Integer.parseInt(numberText);
            if (value < 1)
            	value = -1;
        } catch (NumberFormatException e) {
        }
        return value;
    }
    
    // Import / Export
    private String name;
    private String division;
    private String classification;
   
    public RemoteBracketInfo(XmlUtils.FileInfo document, Element parent)
    {    	
        name           = null;
        division       = null;
        classification = null;
        // On bad arguments all three fields stay null, so isValid returns false for the object.
        if (null == document || null == parent || !parent.getTagName().equals(ENTRY_PARENT))
        {
        	System.err.print("RemoteBracketInfo bad arguments");
        	if (null != parent)
        		System.err.print(" parent is \"" + parent.getTagName() + "\"");
        	System.err.println(".");
            return;
        }
        // We have parent, name is a required field.
        String title = XmlUtils.getChildString(document, parent, BRACKET_TITLE, null);
        String[] parts = elementsFromString(title);
        if (null == parts)
        {
        	System.err.println("RemoteBracketInfo null title.");
            return;
        }
        classification = parts[0];
        division       = parts[1];
        name           = parts[2];
    }
    
    public RemoteBracketInfo(String classification, String division, String name)
    {
    	this.classification = classification;
    	this.division       = division;
    	this.name           = name;
    }
   
    public boolean   isValid() 
    { 
        if (null == name || 0 == name.trim().length())
            return false;
        if (null != division && 0 == division.trim().length())
            return false;
        if (null != classification && 0 == classification.trim().length())
            return false;
        // A classification is only accepted with a division, matching the encoding where a
        // classification exists only when all three tokens are present.
        if (null != classification && null == division) // No division, no class either...
            return false;
        return true; 
    }
    
    /* Bracket number for a pool bracket name, 0 for a pool finals name, else -1. */
    public int isPoolBracketName()
    {
    	return isPoolBracketName(name);
    }
  
    @Override
    public String toString() 
    { 
    	String[] elements = new String[3];
    	elements[0] = classification;
    	elements[1] = division;
    	elements[2] = name;
        return stringFromElements(elements); 
    }
    
    @Override
    public int compareTo(RemoteBracketInfo another) 
    {
        // Null is less than non-null, so nulls go first.
        if(classification == null)
        {
        	if (another.classification != null)
        		return -1;
        }
        else
        	if (another.classification == null)
        		return 1;
        // Only reached when both classifications are null or both are non-null.
        int result = CompareUtils.numericStrings(classification, another.classification);
        if (0 != result)
        	return result;
        if(division == null)
        {
        	if (another.division != null)
        		return -1;
        }
        else
        	if (another.division == null)
        		return 1;
        result = CompareUtils.numericStrings(division, another.division);
        if (0 != result)
        	return result;
        return CompareUtils.numericStrings(name, another.name);
    }
    
    @Override
    public boolean equals(Object object)
    {
        if(object instanceof RemoteBracketInfo)
            return this == object || Objects.equals(toString(), object.toString());
        else
            return false;
    }
    
    @Override
    public int hashCode()
    {
        return Objects.hashCode(toString());
    }
    
    public void render(XmlUtils.FileInfo file, Element parent) 
    {
        // Writes a Bracket element with a Title child, the shape the XML constructor expects when
        // reading it back.
        Element e = XmlUtils.addChildElement(file, parent, ENTRY_PARENT);
        XmlUtils.addChildElement(file, e, BRACKET_TITLE, toString());
    }
}

package com.jalroto.Shared;

import java.awt.Component;
import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class XmlUtils
{
	/**
	 * Represents an open connection either to a file or a stream.
	 */
	public interface FileInfo
	{
		/**
		 * Returns whether it's being written or read.
		 */
		boolean isBeingWritten();
		
		/**
		 * Returns the open file, if there is one.
		 */
		File getFile();
		
		/**
		 * Returns the open InputStream, if there is one.
		 */
		InputStream getInputStream();
		
		/**
		 * Returns the open OutputStream, if there is one.
		 */
		OutputStream getOutputStream();
		
		/**
		 * Returns whether there is an open file.
		 */
		boolean isUsingFile();
		
		/**
		 * Returns the description associated with this FileInfo.
		 */
		String getDescription();

		/**
		 * Returns the root element in the open XML file
		 */
		Element getRoot();

		/**
		 * Sets the error when writing.
		 */
		void setError(String error);
		
		/**
		 * Returns the error, or null if there was none.
		 */
		String getError();
	}
	
	private static final String OLD_NULL_DATA_TEXT = "\r~~~null~~~\r";
	
	/**
	 * The text to save in an element to store a null value.
	 */
	public static final String NULL_DATA_TEXT = "\r~\r";
	
	/**
	 * The parameter name for the x-coordinate of a component.
	 */
	public static final String COMPONENT_X_COORDINATE = "X";

	/**
	 * The parameter name for the y-coordinate of a component.
	 */
	public static final String COMPONENT_Y_COORDINATE = "Y";
	
	/**
	 * The parameter name for the component's width.
	 */
	public static final String COMPONENT_WIDTH = "Width";
	
	/**
	 * The parameter name for the component's height.
	 */
	public static final String COMPONENT_HEIGHT = "Height";
	
	/**
	 * The parameter name for a page's size.
	 */
	public static final String PAGE_FORMAT_SIZE = "PaperSizeIndex";
	
	/**
	 * The parameter name for a page's orientation.
	 */
	public static final String PAGE_FORMAT_ORIENTATION = "PaperOrientation";
	
	/**
	 * The parameter name for a font's typeface.
	 */
	public static final String FONT_TYPEFACE = "Typeface";
	
	/**
	 * The parameter name for a font's size.
	 */
	public static final String FONT_SIZE = "FontSize";
	
	/**
	 * The parameter name for a font's style.
	 */
	public static final String FONT_STYLE = "FontStyle";

	/**
	 * Creates an empty document to save XML data to a file.
	 *
	 * @param saveMe File spec of the file where we'll be saving data when
	 *			    closeFileInfo() is called.
	 * @param rootName the name of the root Node.
	 *
	 * @see closeFileInfo
	 *
	 * @return A Descriptor for the file to write, from which new Nodes can
	 *		   be added for saving data, or null if something went wrong.
	 */
	public static FileInfo createFile(File saveMe, String rootName)
	{
		if ((saveMe == null) || saveMe.isDirectory() ||
			(rootName == null) || (rootName.trim().length() == 0))
		{
			return (null);
		}
		
		Document document = null;
		Element rootElement = null;
		
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.newDocument();
		}
		catch (Exception dbe)
		{
			System.err.println("XmlUtils.createFile(" +
							   saveMe.getPath() + "," +
							   rootName + "): failed to create Document.");
			System.err.println(dbe);
			return (null);
		}
		rootElement = addChildElement(null, document, rootName);
		if (rootElement == null)
		{
			System.err.println("XmlUtils.createFile(" +
							   saveMe.getPath() + "," +
							   rootName + "): failed to create root.");
			return (null);
		}
		// The document is only built in memory here; nothing reaches saveMe until closeFileInfo
		// runs.
		return (new XmlFileInfo(saveMe, true, document, rootElement));
	}

	/**
	 * Creates an appropriate FileInfo to save XML data to an OutputStream.
	 * getFile will return null, isUsingFile will return false, and isBeingWritten
	 * will return true.  getInputStream will return null.
	 *
	 * @param outStream An OutputStream for writing.
	 * @param rootName the name of the root Node.
	 * @param description A description of what it is.
	 *
	 * @see closeFileInfo
	 *
	 * @return A Descriptor for the file to write, from which new Nodes can
	 *		   be added for saving data, or null if something went wrong.
	 */
	public static FileInfo createXmlStream(OutputStream outStream,
										   String rootName,
										   String description)
	{
		if ((outStream == null) || (rootName == null) || (rootName.trim().length() == 0))
		{
			return (null);
		}
		
		Document document = null;
		Element rootElement = null;
		
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.newDocument();
		}
		catch (Exception dbe)
		{
			System.err.println("XmlUtils.createXmlStream(" +
							   outStream.getClass().getName() + "," +
							   rootName + "," +
							   description + "): failed to create Document.");
			System.err.println(dbe);
			return (null);
		}
		rootElement = addChildElement(null, document, rootName);
		if (rootElement == null)
		{
			System.err.println("XmlUtils.createXmlStream(" +
							   outStream.getClass().getName() + "," +
							   rootName + "," +
							   description + "): failed to create root.");
			return (null);
		}
		// The stream is not written to until closeFileInfo, and this class never closes it.
		return (new XmlFileInfo(outStream, description, document, rootElement));
	}

	/**
	 * Reads a file, creating a FileInfo through which read access is
	 * allowed.
	 *
	 * @param loadMe the file to load.
	 *
	 * @see openXmlStream
	 *
	 * @return Null if there was a problem reading the file.
	 */
	public static FileInfo openFile(File loadMe)
	{
		if ((loadMe == null) || (loadMe.isFile() == false) || (loadMe.canRead() == false))
		{
			return (null);
		}
		
		Document document = null;
		Element rootNode = null;
		
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Element-content whitespace is dropped only when a DTD declares element content.
			// Otherwise indentation text nodes remain, and getValue may return them for mixed
			// content.
			factory.setIgnoringElementContentWhitespace(true);
			factory.setIgnoringComments(true);
			/* --- Don't resolve external entities or DTDs. --- */
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Entity references stay as EntityReference nodes instead of being expanded. Their
			// text is then not a direct TEXT_NODE child and is not returned by getValue.
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(loadMe);
		}
		catch (DOMException de)
		{
			System.err.println("XmlUtils.openFile(" +
							   loadMe.getPath() + "): Error loading the file data.");
			return (null);
		}
		catch (Exception dbe)
		{
			System.err.println("XmlUtils.openFile(" +
							   loadMe.getPath() + "): failed to create Document.");
			return (null);
		}
		
		rootNode = document.getDocumentElement();
		if (rootNode == null)
		{
			System.err.println("XmlUtils.openFile(" +
							   loadMe.getPath() + "): Doesn't contain a root Node.");
			return (null);
		}
		return (new XmlFileInfo(loadMe, false, document, rootNode));
	}

	/**
	 * Creates an InputStream descriptor to read XML data from a stream.
	 *
	 * @param inStream An InputStream for reading.
	 * @param description A description of what it is.
	 *
	 * @see openFile
	 *
	 * @return A Descriptor for the file to read from, or null if there was an
	 *		   error reading.
	 */
	public static FileInfo openXmlStream(InputStream inStream, String description)
	{
		if (inStream == null)
		{
			return (null);
		}
		
		Document document = null;
		Element rootNode = null;
		
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setIgnoringElementContentWhitespace(true);
			factory.setIgnoringComments(true);
			/* --- Don't resolve external entities or DTDs. --- */
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(inStream);
		}
		catch (DOMException de)
		{
			System.err.println("XmlUtils.openXmlStream(" +
							   inStream.getClass().getName() + "," +
							   description + "): Error reading from the stream.");
			return (null);
		}
		catch (Exception dbe)
		{
			System.err.println("XmlUtils.openXmlStream(" +
							   inStream.getClass().getName() + "," +
							   description + "): failed to create Document.");
			return (null);
		}
		
		rootNode = document.getDocumentElement();
		if (rootNode == null)
		{
			System.err.println("XmlUtils.openXmlStream(" +
							   inStream.getClass().getName() + "," +
							   description + "): Doesn't contain a root Node.");
			return (null);
		}
		// Parsing has consumed the stream, but it is kept in the FileInfo and this class does not
		// close it.
		return (new XmlFileInfo(inStream, description, document, rootNode));
	}

	/**
	 * Adds the common parts of all addChildElement() calls.
	 *
	 * @param info Used to report errors, if there are any.
	 * @param parent The parent Node.
	 * @param tag the text of the child's opening and closing tags.
	 *
	 * @return A reference to the added Element, or null if there was a problem.
	 */
	public static Element addChildElement(FileInfo info, Node parent, String tag)
	{
		if ((parent == null) || (tag == null) || (tag.trim().length() == 0))
		{
			setError(info, INTERNAL_ERROR + "invalid addChildElement() argument.");
			return (null);
		}
		
		Document doc = null;
		Element child = null;;
		
		// A Document has no owner document, so it is used directly. This is how createFile and
		// createXmlStream add the root element.
		if (parent instanceof Document)
		{
			doc = (Document)parent;
		}
		else
		{
			doc = parent.getOwnerDocument();
		}
		if (doc == null)
		{
			System.err.println("XmlUtils.addChildElement(" +
							   parent.getNodeName() + "," +
							   tag + "): failed to get Document.");
			// A null description makes setError record its generic "Internal error" text, so
			// closeFileInfo still refuses to save.
			setError(info, null);
			return (null);
		}
		try
		{
			// The tag is trimmed before use, matching the trimmed comparison in getChildElement
			// and getChildElements.
			child = doc.createElement(tag.trim());
		}
		catch (DOMException dec)
		{
			System.err.println("XmlUtils.addChildElement(" +
							   parent.getNodeName() + "," +
							   tag + "): failed to create child.");
			System.err.println(dec);
			setError(info, INTERNAL_ERROR +
					 "failed creating node " +
					 tag + ".");
			return (null);
		}
		try
		{
			parent.appendChild(child);
		}
		catch (DOMException dea)
		{
			System.err.println("XmlUtils.addChildElement(" +
							   parent.getNodeName() + "," +
							   tag + "): failed to append child.");
			System.err.println(dea);
			setError(info, INTERNAL_ERROR +
					 "failed adding node " +
					 tag + " to node " +
					 parent.getNodeName() + ".");
			return (null);
		}
		return (child);
	}

	/**
	 * Adds a child element with a text value.
	 *
	 * @param info Used to report errors, if there are any.
	 * @param parent The parent Node.
	 * @param tag The element's name.
	 * @param value The element's value.  A null value is stored as
	 *				NULL_DATA_TEXT.
	 *
	 * @see XmlUtils#NULL_DATA_TEXT
	 *
	 * @return A reference to the added Element, or null if there was a problem.
	 */
	public static Element addChildElement(FileInfo info,
										  Node parent,
										  String tag,
										  String value)
	{
		// These checks repeat those in the three-argument overload so the error text names this
		// overload.
		if ((parent == null) || (tag == null) || (tag.trim().length() == 0))
		{
			setError(info, INTERNAL_ERROR + "invalid addChildElement(String) argument.");
			return (null);
		}
		
		Element child = null;
		
		child = addChildElement(info, parent, tag);
		if (child == null)
		{
			System.err.println("-- Called from addChildElement(String).");
			return (null);
		}
		if (setValue(info, child, value) == false)
		{
			System.err.println("-- Called from addChildElement(String).");
			return (null);
		}
		return (child);
	}

	/**
	 * Adds a child element with an int value.
	 *
	 * @param info Used to report errors, if there are any.
	 * @param parent The parent Node.
	 * @param tag The element's name.
	 * @param value The element's value.
	 *
	 * @return A reference to the added Element, or null if there was a problem.
	 */
	public static Element addChildElement(FileInfo info,
										  Node parent,
										  String tag,
										  int value)
	{
		if ((parent == null) || (tag == null) || (tag.trim().length() == 0))
		{
			setError(info, INTERNAL_ERROR + "invalid addChildElement(int) argument.");
			return (null);
		}
		
		Element child = null;
		
		child = addChildElement(info, parent, tag);
		if (child == null)
		{
			System.err.println("-- Called from addChildElement(int).");
			return (null);
		}
		String intText = Integer.toString(value);
		if (setValue(info, child, intText) == false)
		{
			System.err.println("-- Called from addChildElement(int).");
			return (null);
		}
		return (child);
	}

	/**
	 * Adds a child element with a long value.
	 *
	 * @param info Used to report errors, if there are any.
	 * @param parent The parent Node.
	 * @param tag The element's name.
	 * @param value The element's value.
	 *
	 * @return A reference to the added Element, or null if there was a problem.
	 */
	public static Element addChildElement(FileInfo info,
										  Node parent,
										  String tag,
										  long value)
	{
		if ((parent == null) || (tag == null) || (tag.trim().length() == 0))
		{
			setError(info, INTERNAL_ERROR + "invalid addChildElement(long) argument.");
			return (null);
		}
		
		Element child = null;
		
		child = addChildElement(info, parent, tag);
		if (child == null)
		{
			System.err.println("-- Called from addChildElement(long).");
			return (null);
		}
		String intText = Long.toString(value);
		if (setValue(info, child, intText) == false)
		{
			System.err.println("-- Called from addChildElement(long).");
			return (null);
		}
		return (child);
	}

	/**
	 * Adds a child element with a double value.
	 *
	 * @param info Used to report errors, if there are any.
	 * @param parent The parent Node.
	 * @param tag The element's name.
	 * @param value The element's value.
	 *
	 * @return A reference to the added Element, or null if there was a problem.
	 */
	public static Element addChildElement(FileInfo info,
										  Node parent,
										  String tag,
										  double value)
	{
		if ((parent == null) || (tag == null) || (tag.trim().length() == 0))
		{
			setError(info, INTERNAL_ERROR + "invalid addChildElement(double) argument.");
			return (null);
		}
		
		Element child = null;
		
		child = addChildElement(info, parent, tag);
		if (child == null)
		{
			System.err.println("-- Called from addChildElement(double).");
			return (null);
		}
		String intText = Double.toString(value);
		if (setValue(info, child, intText) == false)
		{
			System.err.println("-- Called from addChildElement(double).");
			return (null);
		}
		return (child);
	}

	/**
	 * Adds a child element with a boolean value.
	 *
	 * @param info Used to report errors, if there are any.
	 * @param parent The parent Node.
	 * @param tag The element's name.
	 * @param value The element's value.
	 *
	 * @return A reference to the added Element, or null if there was a problem.
	 */
	public static Element addChildElement(FileInfo info,
										  Node parent,
										  String tag,
										  boolean value)
	{
		if ((parent == null) || (tag == null) || (tag.trim().length() == 0))
		{
			setError(info, INTERNAL_ERROR + "invalid addChildElement(boolean) argument.");
			return (null);
		}
		
		Element child = null;
		
		child = addChildElement(info, parent, tag);
		if (child == null)
		{
			System.err.println("-- Called from addChildElement(boolean).");
			return (null);
		}
		String intText = Boolean.toString(value);
		if (setValue(info, child, intText) == false)
		{
			System.err.println("-- Called from addChildElement(boolean).");
			return (null);
		}
		return (child);
	}

	/**
	 * Writes a Component's bounds, which must exist, to a Node.  All
	 * parameters must be non-null.
	 *
	 * @param info Used for reporting errors.
	 * @param parent The parent of this new information.
	 * @param tag The node name for the new information.
	 * @param saveMe The component whose bounds to save.
	 *
	 * @return A reference to the added Element, or null if there was a problem.
	 */
	public static Element addChildElement(FileInfo info,
										  Node parent,
										  String tag,
										  Component saveMe)
	{
		if ((parent == null) || (tag == null) || (tag.trim().length() == 0) || (saveMe == null))
		{
			setError(info, INTERNAL_ERROR + "invalid addChildElement(Component) argument.");
			return (null);
		}
		
		Element child = null;
		Element subElement = null;
		
		child = addChildElement(info, parent, tag);
		if (child == null)
		{
			System.err.println("-- Called from addChildElement(Component).");
			return (null);
		}
		// The four bounds go in as separate child elements in the order X, Y, Width, Height. On
		// any failure the partly filled child stays attached to parent.
		subElement = addChildElement(info,
									 child,
									 COMPONENT_X_COORDINATE,
									 saveMe.getX());
		if (subElement == null)
		{
			System.err.println("-- Called from addChildElement(Component).");
			return (null);
		}
		subElement = addChildElement(info,
									 child,
									 COMPONENT_Y_COORDINATE,
									 saveMe.getY());
		if (subElement == null)
		{
			System.err.println("-- Called from addChildElement(Component).");
			return (null);
		}
		subElement = addChildElement(info,
									 child,
									 COMPONENT_WIDTH,
									 saveMe.getWidth());
		if (subElement == null)
		{
			System.err.println("-- Called from addChildElement(Component).");
			return (null);
		}
		subElement = addChildElement(info,
									 child,
									 COMPONENT_HEIGHT,
									 saveMe.getHeight());
		if (subElement == null)
		{
			System.err.println("-- Called from addChildElement(Component).");
			return (null);
		}
		return (child);
	}

	/**
	 * Writes a GoodPageFormat to a Node.  All parameters must
	 * be non-null.
	 *
	 * @param info Used for reporting errors.
	 * @param parent The parent of this new information.
	 * @param tag The node name for the new information.
	 * @param saveMe The page format to save.
	 *
	 * @return A reference to the added Element, or null if there was a problem.
	 */
	public static Element addChildElement(FileInfo info,
										  Node parent,
										  String tag,
										  GoodPageFormat saveMe)
	{
		if ((parent == null) || (tag == null) || (tag.trim().length() == 0) || (saveMe == null))
		{
			setError(info, INTERNAL_ERROR + "invalid addChildElement(GoodPageFormat) argument.");
			return (null);
		}
		
		Element child = null;
		Element subElement = null;
		
		child = addChildElement(info, parent, tag);
		if (child == null)
		{
			System.err.println("-- Called from addChildElement(GoodPageFormat).");
			return (null);
		}
		subElement = addChildElement(info,
									 child,
									 PAGE_FORMAT_SIZE,
									 saveMe.getPageSizeIndex());
		if (subElement == null)
		{
			System.err.println("-- Called from addChildElement(GoodPageFormat).");
			return (null);
		}
		subElement = addChildElement(info,
									 child,
									 PAGE_FORMAT_ORIENTATION,
									 saveMe.getOrientation());
		if (subElement == null)
		{
			System.err.println("-- Called from addChildElement(GoodPageFormat).");
			return (null);
		}
		return (child);
	}

	/**
	 * Writes a Font to a Node.  All parameters must
	 * be non-null.
	 *
	 * @param info Used for reporting errors.
	 * @param parent The parent of this new information.
	 * @param tag The node name for the new information.
	 * @param saveMe The font to save.
	 *
	 * @return A reference to the added Element, or null if there was a problem.
	 */
	public static Element addChildElement(FileInfo info,
										  Node parent,
										  String tag,
										  Font saveMe)
	{
		if ((parent == null) || (tag == null) || (tag.trim().length() == 0) || (saveMe == null))
		{
			setError(info, INTERNAL_ERROR + "invalid addChildElement(Font) argument.");
			return (null);
		}
		
		Element child = null;
		Element subElement = null;
		
		child = addChildElement(info, parent, tag);
		if (child == null)
		{
			System.err.println("-- Called from addChildElement(Font).");
			return (null);
		}
		// Typeface, size and style are stored as separate children; getChildFont needs all three
		// to rebuild the Font.
		subElement = addChildElement(info, child, FONT_TYPEFACE, saveMe.getName());
		if (subElement == null)
		{
			System.err.println("-- Called from addChildElement(Font).");
			return (null);
		}
		subElement = addChildElement(info, child, FONT_SIZE, saveMe.getSize());
		if (subElement == null)
		{
			System.err.println("-- Called from addChildElement(Font).");
			return (null);
		}
		subElement = addChildElement(info, child, FONT_STYLE, saveMe.getStyle());
		if (subElement == null)
		{
			System.err.println("-- Called from addChildElement(Font).");
			return (null);
		}
		return (child);
	}

	/**
	 * Appends a text value to a Node.
	 *
	 * @param info This is used to report errors.
	 * @param setMe The Node whose value is being set.
	 * @param toThis The value to set; null is stored as NULL_DATA_TEXT.
	 *
	 * @return True if successful.
	 */
	public static boolean setValue(FileInfo info, Node setMe, String toThis)
	{
		if (setMe == null)
		{
			setError(info, INTERNAL_ERROR + "invalid setValue() argument.");
			return (false);
		}
		
		Document doc = null;
		Text textNode = null;
		
		if (setMe instanceof Document)
		{
			doc = (Document)setMe;
		}
		else
		{
			doc = setMe.getOwnerDocument();
		}
		if (doc == null)
		{
			System.err.println("XmlUtils.setValue(" +
							   setMe.getNodeName() + "," +
							   toThis + "): failed to get Document.");
			setError(info, null);
			return (false);
		}
		if (toThis == null)
		{
			// The marker is written in place of null so getValue can tell a stored null apart from
			// an element with no text, which returns the caller's default.
			toThis = NULL_DATA_TEXT;
		}
		textNode = doc.createTextNode(toThis);
		try
		{
			// Each call appends another text node rather than replacing one. getValue reads only
			// the first, so setting a value twice leaves the earlier one visible.
			setMe.appendChild(textNode);
		}
		catch (DOMException des)
		{
			System.err.println("XmlUtils.setValue(" +
							   setMe.getNodeName() + "," +
							   toThis + "): failed.");
			System.err.println(des);
			setError(info, INTERNAL_ERROR +
					 "failed setting node " +
					 setMe.getNodeName() +
					 " to " + toThis + ".");
			return (false);
		}
		return (true);
	}

	/**
	 * Adds an attribute to an existing element.
	 *
	 * @param info This is used to report errors.
	 * @param setMe The Element whose attribute is being set.
	 * @param name The attribute name.
	 * @param value The value to set; it is trimmed, and null is stored
	 *				as NULL_DATA_TEXT.
	 *
	 * @return True if successful.
	 */
	public static boolean addAttribute(FileInfo info,
									   Element setMe,
									   String name,
									   String value)
	{
		if ((setMe == null) || (name == null) || (name.trim().length() == 0))
		{
			setError(info, INTERNAL_ERROR + "invalid addAttribute() argument.");
			return (false);
		}
		
		if (value == null)
		{
			value = NULL_DATA_TEXT;
		}
		else
		{
			// Only the value is trimmed here; the text value in setValue is stored as given. A
			// whitespace-only value becomes "", which getAttribute later reads back as absent.
			value = value.trim();
		}
		try
		{
			// The name is trimmed here, as it is on lookup in getAttribute, so " id " and "id"
			// address the same attribute.
			setMe.setAttribute(name.trim(), value);
		}
		catch (DOMException des)
		{
			System.err.println("XmlUtils.addAttribute(" +
							   setMe.getNodeName() + "," +
							   name + "," +
							   value + "): failed.");
			System.err.println(des);
			setError(info, INTERNAL_ERROR +
					 "failed setting attribute in " +
					 setMe.getNodeName() + ": " + name + "=" + value + ".");
			return (false);
		}
		return (true);
	}

	/**
	 * Adds an attribute to an existing element.
	 *
	 * @param info This is used to report errors.
	 * @param setMe The Element whose attribute is being set.
	 * @param name The attribute name.
	 * @param value The value to set the attribute to.
	 */
	public static boolean addAttribute(FileInfo info, Element setMe, String name, int value)
	{
		return (addAttribute(info,
							 setMe,
							 name,
							 Integer.toString(value)));
	}

	/**
	 * Adds an attribute to an existing element.
	 *
	 * @param info This is used to report errors.
	 * @param setMe The Element whose attribute is being set.
	 * @param name The attribute name.
	 * @param value The value to set the attribute to.
	 */
	public static boolean addAttribute(FileInfo info, Element setMe, String name, long value)
	{
		return (addAttribute(info,
							 setMe,
							 name,
							 Long.toString(value)));
	}

	/**
	 * This finds a child Element within a parent Node.  Syntax is
	 * the same as getChildString, only an Element is returned.
	 *
	 * @param info Used to report errors.
	 * @param fromHere The parent node.
	 * @param findMe The child name to find.
	 *
	 * @return A reference to the child, or null if there was a problem.
	 */
	public static Element getChildElement(FileInfo info,
										  Node fromHere,
										  String findMe)
	{
		if ((fromHere == null) || (findMe == null) || (findMe.trim().length() == 0))
		{
			setError(info, INTERNAL_ERROR + "invalid getChildElement() argument.");
			return (null);
		}
		if (fromHere.hasChildNodes() == false)
		{
			return (null);
		}
		NodeList childSet = fromHere.getChildNodes();
		for (int i=0; i < childSet.getLength(); i++)
		{
			Node candidate = childSet.item(i);
			
			String name = candidate.getNodeName();
			// Returns the first matching Element in document order; later siblings with the same
			// name are not reachable through this method. Only direct children are searched.
			if (name.equals(findMe.trim()) && (candidate instanceof Element))
			{
				return ((Element)candidate);
			}
		}
		return (null);
	}

	/**
	 * Returns a Vector of Nodes with given names.
	 *
	 * @param info used to report error messages.
	 * @param fromHere The parent node to search within.
	 * @param findMe The child name to find.  Null finds all children.
	 *
	 * @return A Vector of child Elements, or an empty Vector if there was an error.
	 */
	public static Vector<Element> getChildElements(FileInfo info, Node fromHere, String findMe)
	{
		Vector<Element> resultSet = new Vector<>();
		
		// A null name is allowed and means "all child elements", but an empty or blank name is
		// rejected as an argument error.
		if ((fromHere == null) ||
			((findMe != null) && (findMe.trim().length() == 0)))
		{
			setError(info, INTERNAL_ERROR + "invalid getChildElements() argument.");
			return (resultSet);
		}
		if (fromHere.hasChildNodes() == false)
		{
			return (resultSet);
		}
		if (findMe != null)
		{
			findMe = findMe.trim();
		}
		NodeList childSet = fromHere.getChildNodes();
		for (int i=0; i < childSet.getLength(); i++)
		{
			Node candidate = childSet.item(i);
			
			// Text, comment and other non-Element children are skipped. With findMe null, the
			// result is every direct child Element in document order.
			if (!(candidate instanceof Element))
			{
				/* --- Don't add XML symbols which are not Elements. --- */
				continue;
			}
			if ((findMe == null) || findMe.equals(candidate.getNodeName()))
			{
				resultSet.add((Element)candidate);
			}
		}
		return (resultSet);
	}

	/**
	 * This finds such-and-such a parameter within a given Node.
	 * For example, a find parameters call might look like the following
	 * (myInfo is the result of a previous call to openFile or
	 * openXmlStream, and parameters is a Node within this tree).
	 * <br><br>XmlUtils.getChildString(myInfo,parameters,"FontName","Arial");
	 *
	 * @param info used to report error messages.
	 * @param fromHere The parent node to search within.
	 * @param findMe The child name to find.
	 * @param defaultVal The default value if it can't be found.
	 *
	 * @return The child's text value.
	 */
	public static String getChildString(FileInfo info,
										Node fromHere,
										String findMe,
										String defaultVal)
	{
		Element child = getChildElement(info, fromHere, findMe);
		
		if (child == null)
		{
			return (defaultVal);
		}
		return (getValue(info, child, defaultVal));
	}

	/**
	 * This finds such-and-such a parameter within a given Node.
	 *
	 * @param info used to report error messages.
	 * @param fromHere The parent node to search within.
	 * @param findMe The child name to find.
	 * @param defaultVal The default value if it can't be found.
	 *
	 * @return The child's value.
	 */
	public static int getChildInteger(FileInfo info,
									  Node fromHere,
									  String findMe,
									  int defaultVal)
	{
		Element child = getChildElement(info, fromHere, findMe);
		
		if (child == null)
		{
			return (defaultVal);
		}
		String elementText = getValue(info, child, NULL_DATA_TEXT);
		// This is a reference comparison on purpose. getValue hands back the very defaultVal
		// object when the element has no text node, so this catches "no text". A stored null
		// marker has already become null and is caught by the first test.
		if ((elementText == null) || (elementText == NULL_DATA_TEXT))
		{
			return (defaultVal);
		}
		int value = 0;
		try
		{
			value = Integer.parseInt(elementText);
		}
		catch (NumberFormatException nfe)
		{
			return (defaultVal);
		}
		return (value);
	}

	/**
	 * This finds such-and-such a parameter within a given Node.
	 *
	 * @param info used to report error messages.
	 * @param fromHere The parent node to search within.
	 * @param findMe The child name to find.
	 * @param defaultVal The default value if it can't be found.
	 *
	 * @return The child's value.
	 */
	public static long getChildLong(FileInfo info,
									Node fromHere,
									String findMe,
									long defaultVal)
	{
		Element child = getChildElement(info, fromHere, findMe);
		
		if (child == null)
		{
			return (defaultVal);
		}
		String elementText = getValue(info, child, NULL_DATA_TEXT);
		// Identity check against the defaultVal object passed to getValue; see getChildInteger. An
		// empty element falls back to defaultVal.
		if ((elementText == null) || (elementText == NULL_DATA_TEXT))
		{
			return (defaultVal);
		}
		long value = 0;
		try
		{
			value = Long.parseLong(elementText);
		}
		catch (NumberFormatException nfe)
		{
			return (defaultVal);
		}
		return (value);
	}

	/**
	 * This finds such-and-such a parameter within a given Node.
	 *
	 * @param info used to report error messages.
	 * @param fromHere The parent node to search within.
	 * @param findMe The child name to find.
	 * @param defaultVal The default value if it can't be found.
	 *
	 * @return The child's value.
	 */
	public static double getChildDouble(FileInfo info,
										Node fromHere,
										String findMe,
										double defaultVal)
	{
		Element child = getChildElement(info, fromHere, findMe);
		
		if (child == null)
		{
			return (defaultVal);
		}
		String elementText = getValue(info, child, NULL_DATA_TEXT);
		// Identity check against the defaultVal object passed to getValue; see getChildInteger.
		if ((elementText == null) || (elementText == NULL_DATA_TEXT))
		{
			return (defaultVal);
		}
		double value = 0.0;
		try
		{
			value = Double.parseDouble(elementText);
		}
		catch (NumberFormatException nfe)
		{
			return (defaultVal);
		}
		return (value);
	}

	/**
	 * This finds such-and-such a parameter within a given Node.
	 *
	 * @param info used to report error messages.
	 * @param fromHere The parent node to search within.
	 * @param findMe The child name to find.
	 * @param defaultVal The default value if it can't be found.
	 *
	 * @return The child's value.
	 */
	public static boolean getChildBoolean(FileInfo info,
										  Node fromHere,
										  String findMe,
										  boolean defaultVal)
	{
		Element child = getChildElement(info, fromHere, findMe);
		
		if (child == null)
		{
			return (defaultVal);
		}
		String elementText = getValue(info, child, NULL_DATA_TEXT);
		// Identity check against the defaultVal object passed to getValue; see getChildInteger.
		if ((elementText == null) || (elementText == NULL_DATA_TEXT))
		{
			return (defaultVal);
		}
		boolean value = defaultVal;
		// Matching ignores case, so "TRUE" and "False" are accepted. Any other text, such as "1"
		// or "yes", leaves defaultVal.
		if (elementText.equalsIgnoreCase("true"))
		{
			value = true;
		}
		else if (elementText.equalsIgnoreCase("false"))
		{
			value = false;
		}
		return (value);
	}

	/**
	 * This finds such-and-such a parameter within a given Node.
	 *
	 * @param info used to report error messages.
	 * @param fromHere The parent node to search within.
	 * @param findMe The child name to find.
	 * @param defaultVal The default value if it can't be found.
	 *
	 * @return The child's value.
	 */
	public static GoodPageFormat getChildPageFormat(FileInfo info,
													Node fromHere,
													String findMe,
													GoodPageFormat defaultVal)
	{
		Element child = getChildElement(info, fromHere, findMe);
		
		if (child == null)
		{
			return (defaultVal);
		}
		// -1 is the "missing" sentinel, so a stored negative index falls back to defaultVal just
		// as an absent one does, and so does an index past the end of the GoodPageFormat size
		// tables.
		int sizeIndex = getChildInteger(info, child, PAGE_FORMAT_SIZE, -1);
		if (sizeIndex < 0 || sizeIndex >= GoodPageFormat.pageWidths.length)
		{
			return (defaultVal);
		}
		// -100 serves as the "absent" sentinel because orientation values may be negative. A
		// stored -100 is treated the same as missing.
		int orientation = getChildInteger(info, child, PAGE_FORMAT_ORIENTATION, -100);
		if (orientation == -100)
		{
			return (defaultVal);
		}
		GoodPageFormat returnMe = new GoodPageFormat(GoodPageFormat.pageWidths[sizeIndex],
													 GoodPageFormat.pageHeights[sizeIndex]);
		
		// Orientation is applied after construction from the size tables, so the width and height
		// passed in are always the unrotated entries for sizeIndex.
		returnMe.setOrientation(orientation);
		return (returnMe);
	}

	/**
	 * This finds such-and-such a parameter within a given Node.
	 *
	 * @param info used to report error messages.
	 * @param fromHere The parent node to search within.
	 * @param findMe The child name to find.
	 * @param defaultVal The default value if it can't be found.
	 *
	 * @return The child's value.
	 */
	public static Font getChildFont(FileInfo info,
									Node fromHere,
									String findMe,
									Font defaultVal)
	{
		Element child = getChildElement(info, fromHere, findMe);
		
		if (child == null)
		{
			return (defaultVal);
		}
		return (getChildFont(info, child, defaultVal));
	}

	/**
	 * Reads a font from the typeface, size and style children of an Element.
	 *
	 * @param info used to report error messages.
	 * @param fromHere The element containing the font information.
	 * @param defaultVal The default value if it can't be found.
	 *
	 * @return The font.
	 */
	public static Font getChildFont(FileInfo info, Element fromHere, Font defaultVal)
	{
		String fontName = getChildString(info,
										 fromHere,
										 FONT_TYPEFACE,
										 null);
		// A stored null marker for the typeface also returns defaultVal here, because
		// getChildString yields null for it.
		if (fontName == null)
		{
			return (defaultVal);
		}
		int fontSize = getChildInteger(info, fromHere, FONT_SIZE, 0);
		// The sentinel 0 means size 0 and negative sizes are also rejected and give defaultVal.
		if (fontSize <= 0)
		{
			return (defaultVal);
		}
		int fontStyle = getChildInteger(info, fromHere, FONT_STYLE, -1);
		// The sentinel -1 means only a stored -1, or a missing or unparsable style, falls back.
		// Other values go straight to the Font constructor.
		if (fontStyle == -1)
		{
			return (defaultVal);
		}
		return (new Font(fontName, fontStyle, fontSize));
	}

	/**
	 * Returns the text of the first text node in an entry.
	 *
	 * @param info Used to report errors.
	 * @param entry The node containing the information.
	 * @param defaultVal the default value to return if there was no value.
	 *
	 * @return The element's value, or null if it holds a stored null.
	 */
	public static String getValue(FileInfo info, Node entry, String defaultVal)
	{
		if (entry == null)
		{
			setError(info, INTERNAL_ERROR + "invalid getValue() argument.");
			return (defaultVal);
		}
		if (entry.hasChildNodes() == false)
		{
			return (defaultVal);
		}
		NodeList children = entry.getChildNodes();
		// Only the first child of type TEXT_NODE is read, so a value split across several text
		// nodes comes back truncated. CDATA sections and nested elements are skipped. If no text
		// node exists at all, defaultVal is returned.
		for (int i=0; i < children.getLength(); i++)
		{
			Node n = children.item(i);
			
			if (n.getNodeType() == Node.TEXT_NODE)
			{
				String nodeText = n.getNodeValue();
				// Both marker texts are turned back into null, but only NULL_DATA_TEXT is ever
				// written. Any text node equal to either marker reads as a stored null, never as
				// data.
				if (NULL_DATA_TEXT.equals(nodeText) ||
					OLD_NULL_DATA_TEXT.equals(nodeText))
				{
					nodeText = null;
				}
				return (nodeText);
			}
		}
		return (defaultVal);
	}

	/**
	 * Gets an attribute from an element.
	 *
	 * @param info used to report errors.
	 * @param entry the element whose attribute to check.
	 * @param attrName the attribute's name.
	 * @param defaultVal the default value to return in case we can't find the attribute.
	 *
	 * @return The attribute's value.
	 */
	public static String getAttribute(FileInfo info,
									  Element entry,
									  String attrName,
									  String defaultVal)
	{
		if ((entry == null) || (attrName == null) || (attrName.trim().length() == 0))
		{
			setError(info, INTERNAL_ERROR + "invalid getAttribute() argument.");
			return (defaultVal);
		}
		
		String result = entry.getAttribute(attrName.trim());
		
		// DOM getAttribute returns "" for an absent attribute, so an absent attribute and one
		// explicitly set to "" both give defaultVal.
		if ((result == null) || (result.length() == 0))
		{
			return (defaultVal);
		}
		if (result.equals(NULL_DATA_TEXT) || result.equals(OLD_NULL_DATA_TEXT))
		{
			result = null;
		}
		return (result);
	}

	/**
	 * Gets an integer attribute from an element.
	 *
	 * @param info used to report errors.
	 * @param entry the element whose attribute to check.
	 * @param attrName the attribute's name.
	 * @param defaultVal the default value to return in case we can't find the attribute.
	 *
	 * @return The attribute's value.
	 */
	public static int getIntAttribute(FileInfo info,
									  Element entry,
									  String attrName,
									  int defaultVal)
	{
		String attrText = getAttribute(info,
									   entry,
									   attrName,
									   NULL_DATA_TEXT);
		// getAttribute was given NULL_DATA_TEXT as its default, so an equal result means the
		// attribute was absent. A null result means a stored null. Both give defaultVal.
		if ((attrText == null) || attrText.equals(NULL_DATA_TEXT))
		{
			return (defaultVal);
		}
		int attrValue = defaultVal;
		try
		{
			// On a parse failure attrValue keeps defaultVal. The empty catch is the fallback path,
			// not an ignored error.
			attrValue = Integer.parseInt(attrText);
		}
		catch (NumberFormatException nfe)
		{
		}
		return (attrValue);
	}

	/**
	 * Gets a long attribute from an element.
	 *
	 * @param info used to report errors.
	 * @param entry the element whose attribute to check.
	 * @param attrName the attribute's name.
	 * @param defaultVal the default value to return in case we can't find the attribute.
	 *
	 * @return The attribute's value.
	 */
	public static long getLongAttribute(FileInfo info,
										Element entry,
										String attrName,
										long defaultVal)
	{
		String attrText = getAttribute(info,
									   entry,
									   attrName,
									   NULL_DATA_TEXT);
		if ((attrText == null) || attrText.equals(NULL_DATA_TEXT))
		{
			return (defaultVal);
		}
		long attrValue = defaultVal;
		try
		{
			// On a parse failure attrValue keeps defaultVal, as in getIntAttribute.
			attrValue = Long.parseLong(attrText);
		}
		catch (NumberFormatException nfe)
		{
		}
		return (attrValue);
	}

	/**
	 * This finds such-and-such a parameter within a given Node, then uses
	 * its stored bounds to update a component's dimensions.
	 * For example, a call might look like the following
	 * (myInfo is the result of a previous call to openFile or
	 * openXmlStream, and parameters is a Node within this tree).
	 * <pre>
	 *	 XmlUtils.updateBounds(myInfo,parameters,"WindowPos",windowRef);
	 * </pre>
	 *
	 * @param info used to report error messages.
	 * @param fromHere The parent node to search within.
	 * @param findMe The child name to find.
	 * @param updateMe The Component whose bounds to set from the XML.
	 *
	 * @return True if successful.
	 */
	public static boolean updateBounds(FileInfo info,
									   Node fromHere,
									   String findMe,
									   Component updateMe)
	{
		if (updateMe == null)
		{
			return (false);
		}
		Element child = getChildElement(info, fromHere, findMe);
		
		if (child == null)
		{
			return (false);
		}
		// Each of the four coordinate elements must be present, or the component is left
		// untouched. Once present, an unparsable value reads as 0 instead of failing.
		Element subChild = getChildElement(info, child, COMPONENT_X_COORDINATE);
		if (subChild == null)
		{
			return (false);
		}
		int x = getChildInteger(info, child, COMPONENT_X_COORDINATE, 0);
		subChild = getChildElement(info, child, COMPONENT_Y_COORDINATE);
		if (subChild == null)
		{
			return (false);
		}
		int y = getChildInteger(info, child, COMPONENT_Y_COORDINATE, 0);
		subChild = getChildElement(info, child, COMPONENT_WIDTH);
		if (subChild == null)
		{
			return (false);
		}
		int width = getChildInteger(info, child, COMPONENT_WIDTH, 0);
		subChild = getChildElement(info, child, COMPONENT_HEIGHT);
		if (subChild == null)
		{
			return (false);
		}
		int height = getChildInteger(info, child, COMPONENT_HEIGHT, 0);
		// The order x, y, width, height matches the order the Component overload of
		// addChildElement writes them.
		updateMe.setBounds(x, y, width, height);
		return (true);
	}

	/**
	 * Generates a String containing the XML in a document or node.
	 *
	 * @param info Used to create a Transformer.
	 * @param renderMe The node to render.  If set to null, then
	 *				   info.getRoot() is used.
	 *
	 * @return A String containing the XML data, or null if info is not
	 *		   an XmlFileInfo or rendering failed.
	 */
	public static String getAsString(FileInfo info, Node renderMe)
	{
		// Rendering needs the Document held by XmlFileInfo, so other FileInfo implementations
		// yield null.
		if (!(info instanceof XmlFileInfo))
		{
			return (null);
		}
		XmlFileInfo xfi = (XmlFileInfo)info;
		
		if (renderMe == null)
		{
			renderMe = xfi.getRoot();
			if (renderMe == null)
			{
				return (null);
			}
		}
		Transformer writer = null;
		try
		{
			TransformerFactory factory = TransformerFactory.newInstance();
			// "indent-number" is a factory attribute some transformer implementations honor. The
			// indent-amount output property below covers the others. Both ask for 2 spaces.
			factory.setAttribute("indent-number", new Integer(2));
			writer = factory.newTransformer();
		}
		catch (TransformerFactoryConfigurationError tfce)
		{
			System.err.println("XmlFileUtils.getAsString(" +
							   xfi.getDescription() + "|" +
							   xfi.isBeingWritten() + "," +
							   renderMe.getLocalName() +
							   "): Factory creation error.");
			System.err.println(tfce);
		}
		catch (TransformerConfigurationException tce)
		{
			System.err.println("XmlFileUtils.getAsString(" +
							   xfi.getDescription() + "|" +
							   xfi.isBeingWritten() +
							   renderMe.getLocalName() +
							   "): Transformer error.");
			System.err.println(tce);
		}
		if (writer == null)
		{
			return (null);
		}
		writer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		writer.setOutputProperty(OutputKeys.INDENT, "yes");
		// The byte stream is then decoded with the same charset named here, so the returned String
		// matches the declared encoding.
		writer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		String result = null;
		try
		{
			writer.transform(new DOMSource(renderMe), new StreamResult(stream));
			result = null;
		}
		catch (Exception te)
		{
			System.err.println("XmlFileUtils.getAsString(" +
							   xfi.getDescription() + "|" +
							   xfi.isBeingWritten() +
							   renderMe.getLocalName() +
							   "): Transformer writeerror.");
			System.err.println(te);
			return (null);
		}
		try
		{
			result = stream.toString("UTF-8");
		}
		catch (UnsupportedEncodingException uee)
		{
			/* We're forcing UTF-8 so this should never happen. */
		}
		return (result);
	}

	/**
	 * Closes the FileInfo, saving all data if we're writing.
	 *
	 * @param info The file info as returned by createFile or createXmlStream,
	 *			   or by openFile or openXmlStream.
	 *
	 * @return Null if there was no problem, or an error message.
	 *
	 * @see createFile
	 * @see createXmlStream
	 */
	public static String closeFileInfo(FileInfo info)
	{
		if (info == null)
		{
			return (null);
		}
		// Only XmlFileInfo instances, as returned by the create and open methods, are accepted
		// here.
		XmlFileInfo xfi = (XmlFileInfo)info;
		
		// A FileInfo can be closed only once; later calls log and return null without writing.
		if (xfi.canBeUsed() == false)
		{
			System.err.println("XmlFileUtils.closeFileInfo(" +
							   info.getDescription() + "|" +
							   info.isBeingWritten() +
							   "): dead FileInfo supplied.");
			return (null);
		}
		// The FileInfo is marked used before the error check, so even a refused save cannot be
		// retried with this FileInfo.
		xfi.setUsed();
		if (xfi.isBeingWritten())
		{
			// Any error recorded while building the tree blocks the save, so a partial document is
			// never written. Errors with the internal prefix get a user-facing "NOT saved"
			// preamble.
			if (xfi.getError() != null)
			{
				String errorText = xfi.getError();
				if (errorText.startsWith(INTERNAL_ERROR))
				{
					errorText = ("Your information was NOT saved!\n" +
								 "Please contact the software vendor " +
								 "with the following information:\n" + errorText);
				}
				return (errorText);
			}
			Transformer writer = null;
			try
			{
				TransformerFactory factory = TransformerFactory.newInstance();
				factory.setAttribute("indent-number", new Integer(2));
				writer = factory.newTransformer();
			}
			catch (TransformerFactoryConfigurationError tfce)
			{
				System.err.println("XmlFileUtils.closeFileInfo(" +
								   xfi.getDescription() + "|" +
								   xfi.isBeingWritten() +
								   "): Factory creation error.");
				System.err.println(tfce);
			}
			catch (TransformerConfigurationException tce)
			{
				System.err.println("XmlFileUtils.closeFileInfo(" +
								   xfi.getDescription() + "|" +
								   xfi.isBeingWritten() +
								   "): Transformer error.");
				System.err.println(tce);
			}
			if (writer == null)
			{
				return ("Failed to save " +
						xfi.getDescription() + " due to an internal error.");
			}
			writer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			writer.setOutputProperty(OutputKeys.INDENT, "yes");
			writer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			try
			{
				// For a stream target the stream is written but left open for its owner to close.
				if (xfi.isUsingFile())
				{
					writer.transform(new DOMSource(xfi.getDocument()), new StreamResult(xfi.getFile()));
				}
				else
				{
					writer.transform(new DOMSource(xfi.getDocument()), new StreamResult(xfi.getOutputStream()));
				}
			}
			catch (Exception te)
			{
				System.err.println("XmlFileUtils.closeFileInfo(" +
								   xfi.getDescription() + "|" +
								   xfi.isBeingWritten() +
								   "): File write error.");
				System.err.println(te);
				if (xfi.isUsingFile())
				{
					return ("Failed to save " +
							xfi.getDescription() + ".\n" +
							"Please verify the file name is legal, and the " +
							"disk is writable.");
				}
				else
				{
					return ("Failed writing to " + xfi.getDescription() + ".\n" +
							"Please verify the network is connected and " +
							"working.");
				}
			}
		}
		// Files opened for reading need no work on close; they only become unusable.
		return (null);
	}
	
	/* --- Prefix of messages for internal errors. --- */
	private static final String INTERNAL_ERROR = "Internal error: ";

	/**
	 * Sets an error message on the FileInfo, using a generic message
	 * if none is given.
	 */
	public static void setError(FileInfo info, String description)
	{
		if (info != null)
		{
			if (description == null)
			{
				// This default starts with the INTERNAL_ERROR prefix, so closeFileInfo shows it
				// with the "NOT saved" preamble.
				description = "Internal error: all data couldn't be saved.";
			}
			// The error is set on every failure and each new message replaces the earlier one, so
			// only the last error reaches closeFileInfo.
			info.setError(description);
		}
		return;
	}

	/**
	 * Saves an open document to another file.
	 *
	 * @param info The document to save.
	 * @param saveMe Where to put the new file.
	 *
	 * @return Null if successful, or an error message.
	 */
	public static String saveCopy(FileInfo info, File saveMe)
	{
		if (info == null)
		{
			return (INTERNAL_ERROR + "XmlFileUtils.saveCopy() called without any data.");
		}
		if (saveMe == null)
		{
			return (INTERNAL_ERROR + "XmlFileUtils.saveCopy() called without a file path.");
		}
		
		// Unlike closeFileInfo, this does not check or change the used state, so a copy can be
		// saved before or after closing.
		XmlFileInfo xfi = (XmlFileInfo)info;
		Document doc = xfi.getDocument();
		Element root = xfi.getRoot();
		
		if ((doc == null) || (root == null))
		{
			return (INTERNAL_ERROR + "XmlFileUtils.saveCopy() called with " +
					"invalid data.");
		}
		Transformer writer = null;
		try
		{
			TransformerFactory factory = TransformerFactory.newInstance();
			factory.setAttribute("indent-number", new Integer(2));
			writer = factory.newTransformer();
		}
		catch (TransformerFactoryConfigurationError tfce)
		{
			System.err.println("XmlFileUtils.saveCopy(" +
							   saveMe.getName() +
							   "): Factory creation error.");
			System.err.println(tfce);
		}
		catch (TransformerConfigurationException tce)
		{
			System.err.println("XmlFileUtils.saveCopy(" +
							   saveMe.getName() +
							   "): Transformer error.");
			System.err.println(tce);
		}
		if (writer == null)
		{
			return (INTERNAL_ERROR + "XmlFileUtils.saveCopy(" +
					saveMe.getName() +
					" couldn't create XML transformer.");
		}
		writer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		writer.setOutputProperty(OutputKeys.INDENT, "yes");
		FileWriter writeMe = null;
		try
		{
			// FileWriter uses the platform default charset, and no ENCODING property is set here.
			// The XML declaration and the bytes therefore follow that default, unlike
			// closeFileInfo, which forces UTF-8.
			writeMe = new FileWriter(saveMe);
			writer.transform(new DOMSource(doc), new StreamResult(writeMe));
			// The writer is closed on success here, and on failure in the catch block, so the file
			// handle does not stay open.
			writeMe.close();
		}
		catch (Exception te)
		{
			System.err.println("XmlFileUtils.saveCopy(" +
							   saveMe.getName() +
							   "): File write error.");
			System.err.println(te);
			if (writeMe != null)
			{
				try
				{
					writeMe.close();
				}
				catch (IOException iote)
				{
					/* --- Ignore failures while closing. --- */
				}
			}
			return ("Failed to save " +
					saveMe.getName() + ".\n" +
					"Please verify the file name is legal, and the " +
					"disk is writable.");
		}
		return (null);
	}
	
	/* --- Character constants to use in converting byte values to hex. --- */
	private static final char[] HEX_DIGIT_CHARS = "0123456789ABCDEF".toCharArray();
	
	/**
	 * Returns a String consisting of 0-9A-F of double the length
	 * of the convertMe array, where each byte becomes two characters,
	 * the high digit first.  All bytes are treated as unsigned (so a
	 * value of 0xFF is the 255 of 0-255, not -1).<P>
	 *
	 * @param convertMe the byte array to parse.  If it's null then
	 *				   null is returned.<P>
	 *
	 * @return The hex string, or null.<P>
	 */
	public static String getHexDigits(byte[] convertMe)
	{
		if (convertMe == null)
		{
			return (null);
		}
		
		// Two characters per byte, so an empty array gives "".
		char[] digits = new char[(convertMe.length * 2)];
		int byteVal = 0;
		
		for (int i=0; i < convertMe.length; i++)
		{
			// Masking with 0xFF widens the signed byte without sign extension. For example, byte
			// -1 becomes 255, then "FF"; byte 10 becomes "0A".
			byteVal = (convertMe[i] & 0xFF);
			digits[(i * 2)] = HEX_DIGIT_CHARS[byteVal >> 4];
			digits[((i * 2) + 1)] = HEX_DIGIT_CHARS[byteVal & 0x0F];
		}
		return (new String(digits));
	}

	/**
	 * This finds the appropriate printer.
	 *
	 * @param printerName the target printer's name.  If null,
	 *					  then no printer is found.
	 * @param usedPrinters Flags for the printers which were already
	 *					   returned.  If its size doesn't match the
	 *					   number of printers, it is reset.  The
	 *					   printer that is found is marked in it.
	 *
	 * @return The given printer, a similarly named or unused printer,
	 *		   the first printer, or null if there are no printers installed.
	 */
	public static PrintService findPrintService(String printerName, Vector<Boolean> usedPrinters)
	{
		// Null flavor and attributes ask for every installed print service. The lookup runs on
		// each call, before the null name check.
		PrintService[] allPrinters = PrintServiceLookup.lookupPrintServices(null, null);
		
		if ((printerName == null) || (allPrinters == null) || (allPrinters.length == 0))
		{
			return (null);
		}
		if (usedPrinters == null)
		{
			// A fresh Vector here is local, so when the caller passes null, the used marks are not
			// kept across calls.
			usedPrinters = new Vector<Boolean>();
		}
		// The flags are reset whenever the printer count changes, because each index must line up
		// with allPrinters. Any earlier "used" marks are lost.
		if (usedPrinters.size() != allPrinters.length)
		{
			usedPrinters.clear();
			for (int i=0; i < allPrinters.length; i++)
			{
				usedPrinters.add(new Boolean(false));
			}
		}
		
		/* --- Look for an exact name match first. --- */
		for (int i=0; i < allPrinters.length; i++)
		{
			if ((allPrinters[i] != null) &&
				allPrinters[i].getName().equals(printerName))
			{
				usedPrinters.setElementAt(new Boolean(true), i);
				return (allPrinters[i]);
			}
		}
		// File.getName drops any path-like prefix, keeping only the last segment of the printer
		// name. A leading "Auto " and anything from " on " onward are then removed. For example,
		// "Auto Laser on Server" becomes "Laser".
		File targetPrinterFile = new File(printerName);
		String targetPrinterName = targetPrinterFile.getName();
		if (targetPrinterName.indexOf("Auto ") == 0)
		{
			targetPrinterName = targetPrinterName.substring(5);
		}
		int onTextIndex = targetPrinterName.indexOf(" on ");
		if (onTextIndex != -1)
		{
			targetPrinterName = targetPrinterName.substring(0, onTextIndex);
		}
		
		/* --- Try to find the right printer only by name. --- */
		for (int i=0; i < allPrinters.length; i++)
		{
			if (allPrinters[i] != null)
			{
				File candidatePrinterFile = new File(allPrinters[i].getName());
				String candidatePrinterName = candidatePrinterFile.getName();
				
				if (candidatePrinterName.indexOf("Auto ") == 0)
				{
					candidatePrinterName = candidatePrinterName.substring(5);
				}
				onTextIndex = candidatePrinterName.indexOf(" on ");
				if (onTextIndex != -1)
				{
					candidatePrinterName = candidatePrinterName.substring(0, onTextIndex);
				}
				if (candidatePrinterName.equalsIgnoreCase(targetPrinterName))
				{
					usedPrinters.setElementAt(new Boolean(true), i);
					return (allPrinters[i]);
				}
				// The shorter of the two normalized names must appear inside the longer one.
				// Unlike the equality test above, this check is case-sensitive. A normalized empty
				// name is contained in any name, so it matches the first printer.
				if (candidatePrinterName.length() <
					targetPrinterName.length())
				{
					if (targetPrinterName.indexOf(candidatePrinterName) != -1)
					{
						usedPrinters.setElementAt(new Boolean(true), i);
						return (allPrinters[i]);
					}
				}
				else
				{
					if (candidatePrinterName.indexOf(targetPrinterName) != -1)
					{
						usedPrinters.setElementAt(new Boolean(true), i);
						return (allPrinters[i]);
					}
				}
			}
		}
		
		/* --- Get the next available name. --- */
		for (int i=0; i < allPrinters.length; i++)
		{
			if (allPrinters[i] != null)
			{
				// If no name matches, the first printer not yet marked is handed out, which
				// spreads repeated lookups across printers.
				if (usedPrinters.elementAt(i).booleanValue() == false)
				{
					usedPrinters.setElementAt(new Boolean(true), i);
					return (allPrinters[i]);
				}
			}
		}
		
		/* --- All printers have been used. --- */
		return (allPrinters[0]);
	}
}

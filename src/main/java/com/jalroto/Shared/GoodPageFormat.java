package com.jalroto.Shared;

import java.awt.print.PageFormat;
import java.awt.print.Paper;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.MediaPrintableArea;

/**
* A PageFormat that computes the imageable area from the paper size and
* its own margins, taking orientation into account.
* <p>
* The paper always carries a full-page imageable area; the margins are kept
* separately in this object.  To get a consistent treatment of paper
* size/margins/printable area across platforms, use the attribute set from
* getAttributeSet() with the setAttributes method of a PrinterJob.
*
*/
//===============================================================================
public class GoodPageFormat extends PageFormat {
//-------------------------------------------------------------------------------
// PRIVATE
//-------------------------------------------------------------------------------

// Margins, in POINTS.
private double topMargin;
private double bottomMargin;
private double leftMargin;
private double rightMargin;

//-------------------------------------------------------------------------------
// PUBLIC
//-------------------------------------------------------------------------------

// Common paper sizes and definitions - sizes in inches.
public final static String[] pageSizeStrings = { "Letter", "Legal",
	"Tabloid", "ANSI C", "ANSI D" };
/**
 * The name, width and height arrays are parallel and must stay the same length and order.
 */
public final static double[] pageWidths = { 8.5, 8.5, 11, 17, 22 };
public final static double[] pageHeights = { 11, 14, 17, 22, 34 };

//-------------------------------------------------------------------------------
/**
* Default constructor for this subclass, using the default Paper size with
* all margins set to one inch.
*/
//-------------------------------------------------------------------------------
public GoodPageFormat () {
	super();
	Paper paper = new Paper();
	// The paper keeps a full-page imageable area. The margins stored in this object define the
	// real printable region.
	paper.setImageableArea ( 0, 0, paper.getWidth(), paper.getHeight());
	super.setPaper (paper);
	updateMargins (1, 1, 1, 1);
}

//-------------------------------------------------------------------------------
/**
* Constructor for this subclass that initializes to the width and height
* passed in (native page size) with margins of one inch all around. The height
* and width are in INCHES.
* <p>
* The orientation is set to PORTRAIT by default.
*
* @param paperWidth Width of paper in inches.
* @param paperHeight Height of paper in inches.
*/
//-------------------------------------------------------------------------------
public GoodPageFormat (double paperWidth, double paperHeight) {
	super();
	Paper paper = new Paper();
	// Inches are converted to points at 72 per inch, so 8.5 x 11 becomes 612 x 792.
	paper.setSize ( paperWidth*72, paperHeight*72);
	paper.setImageableArea ( 0, 0, paperWidth*72, paperHeight*72);
	super.setPaper (paper);
	updateMargins (1, 1, 1, 1);
}

//-------------------------------------------------------------------------------
/**
* Copy constructor for this subclass. Duplicates a default GoodPageFormat
* and then copies over the paper size, the margins and the orientation.
* All measurements remain in POINTS.
*
* @param copyMe Another good page format to be copied.
*/
//-------------------------------------------------------------------------------
public GoodPageFormat (GoodPageFormat copyMe) {
	// this() sets up the paper and one-inch margins. The copy's paper, margins and orientation
	// then overwrite them.
	this();
	if (copyMe != null) {
		Paper oldPaper = copyMe.getPaper();
		Paper newPaper = new Paper();
		newPaper.setSize ( oldPaper.getWidth(), oldPaper.getHeight());
		newPaper.setImageableArea ( 0, 0, oldPaper.getWidth(), oldPaper.getHeight());
		super.setPaper (newPaper);
		this.topMargin = copyMe.topMargin;
		this.bottomMargin = copyMe.bottomMargin;
		this.leftMargin = copyMe.leftMargin;
		this.rightMargin = copyMe.rightMargin;
		// Orientation is copied last. The imageable width and height swap the paper axes based on
		// it.
		this.setOrientation (copyMe.getOrientation());
	}
}

//-------------------------------------------------------------------------------
/**
* Update the margins in the page format, in INCHES, in the order top,
* bottom, left, right.
*
* @param desiredTop Desired margin from top in inches.
* @param desiredBottom Desired margin from bottom in inches.
* @param desiredLeft Desired margin from left in inches.
* @param desiredRight Desired margin from right in inches.
*/
//-------------------------------------------------------------------------------
public void updateMargins (double desiredTop, double desiredBottom, double desiredLeft, double desiredRight) {
	// Margins are stored in points, so 1 inch is stored as 72.
	this.topMargin = desiredTop*72;
	this.bottomMargin = desiredBottom*72;
	this.leftMargin = desiredLeft*72;
	this.rightMargin = desiredRight*72;
}

//-------------------------------------------------------------------------------
/**
* We need to make sure that the clone creates the correct variety of page
* format, i.e., a GoodPageFormat.
*
* @return A <EM>deep</EM> copy of this.
*/
//-------------------------------------------------------------------------------
public Object clone() {
	return (new GoodPageFormat(this));
}

//-------------------------------------------------------------------------------
/**
* Compute the <STRONG>correct</STRONG> height of the imageable area based on
* the paper size and the desired margins. This correctly takes orientation
* into account.
*
* @return Height of the imageable area, POINTS.
*/
//-------------------------------------------------------------------------------
public double getImageableHeight () {
	// In landscape the paper width is used as the height. For Letter with one-inch margins,
	// portrait gives 792-144=648 and landscape gives 612-144=468.
	double orientedPaperHeight = (this.getOrientation() == PORTRAIT ?
		 this.getPaper().getHeight() : this.getPaper().getWidth());
	return (orientedPaperHeight - topMargin - bottomMargin);
}

//-------------------------------------------------------------------------------
/**
* Compute the <STRONG>correct</STRONG> width of the imageable area based on
* the paper size and the desired margins. This correctly takes orientation
* into account.
*
* @return Width of the imageable area, POINTS.
*/
//-------------------------------------------------------------------------------
public double getImageableWidth () {
	double orientedPaperWidth = (this.getOrientation() == PORTRAIT ?
		 this.getPaper().getWidth() : this.getPaper().getHeight());
	return (orientedPaperWidth - leftMargin - rightMargin);
}

//-------------------------------------------------------------------------------
/**
* Compute the <STRONG>correct</STRONG> origin of the imageable area based on
* the paper size and the desired margins.
*
* @return x-coordinate of the imageable area, POINTS.
*/
//-------------------------------------------------------------------------------
public double getImageableX () {
	// The origin is the raw left and top margin, whatever the orientation.
	return (leftMargin);
}

//-------------------------------------------------------------------------------
/**
* Compute the <STRONG>correct</STRONG> origin of the imageable area based on
* the paper size and the desired margins.
*
* @return y-coordinate of the imageable area, POINTS.
*/
//-------------------------------------------------------------------------------
public double getImageableY () {
	return (topMargin);
}

//-------------------------------------------------------------------------------
/**
* We need to make sure that the paper we put in is the right one. We make a
* clone, and then change the printable area to correspond to the paper size -
* the paper itself then has zero margins, and the margins of this object
* apply.
*
* @param usePaper New paper to be established.
*/
//---------------------------------------------------------------------------
public void setPaper(Paper usePaper) {
	// The paper is cloned so the caller's Paper object is not shared or modified. Its imageable
	// area is then reset to the full sheet.
	Paper paper = (Paper) usePaper.clone();
	paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
	super.setPaper(paper);
}

//-------------------------------------------------------------------------------
/**
* Return an attribute set initialized with the printable area of the paper
* in this object. This is INCHES, and should be used as the second argument to
* a setAttributes() call on the printerJob.
*
* @return HashPrintRequestAttributes with the correct settings to cause a
* printable area override.
*/
//-------------------------------------------------------------------------------
public HashPrintRequestAttributeSet getAttributeSet () {
	HashPrintRequestAttributeSet returnMe = new HashPrintRequestAttributeSet();

	// Create and apply a new Printable Area
	Paper myPaper = this.getPaper();
	// The paper always has a full-page imageable area, so this covers the whole sheet in inches.
	// For Letter that is 0,0,8.5,11.
	MediaPrintableArea paperArea = new MediaPrintableArea(
		(float)(myPaper.getImageableX()/72),
		(float)(myPaper.getImageableY()/72),
		(float)(myPaper.getImageableWidth()/72),
		(float)(myPaper.getImageableHeight()/72),
		MediaPrintableArea.INCH );
  returnMe.add( paperArea );
	return (returnMe);
}

//-------------------------------------------------------------------------------
/**
* Find the correct index in the PageFormat lists that matches the size of
* the currently configured paper. If we don't find it, the closest in area.
*
* @return Index to mapping lists for the paper size and margins.
*/
//-------------------------------------------------------------------------------
public int getPageSizeIndex() {

	// Get current paper size in inches.
	Paper myPaper = this.getPaper();
	double myPaperWidth = myPaper.getWidth()/72;
	double myPaperHeight = myPaper.getHeight()/72;

	// See if there is a perfect match.
	for (int i = 0; i < pageSizeStrings.length; i++) {
		// An exact double comparison works for these sizes because points divided by 72 reproduce
		// them exactly, for example 612/72 = 8.5.
		if (pageWidths[i] == myPaperWidth && pageHeights[i] == myPaperHeight) {
			return (i);
		}
	}

	// Find closest one in area.
	double myPaperArea = myPaperWidth * myPaperHeight;
	// On equal distance the lower index wins. A sheet of 8.27 x 11.69 (about 96.7 sq in) maps to
	// Letter (93.5) rather than Legal (119).
	int closestIndex = 0;
	double thisArea = pageWidths[0]*pageHeights[0];
	double closestDelta = Math.abs(myPaperArea - thisArea);
	for (int i = 1; i < pageSizeStrings.length; i++) {
		thisArea = pageWidths[i]*pageHeights[i];
		if (Math.abs(myPaperArea - thisArea) < closestDelta) {
			closestDelta = Math.abs(myPaperArea - thisArea);
			closestIndex = i;
		}
	}
	return (closestIndex);
}

//-------------------------------------------------------------------------------
/**
* Override the toString method to dump out contents of the object in
* INCHES.
*
* @see java.lang.Object#toString()
*
* @return String description of an object of this class, in INCHES.
*/
//-------------------------------------------------------------------------------
public String toString() {
	Paper myPaper = this.getPaper();
	return ("GoodPageFormat: " + super.toString() + "\n" +
		"  Margins: top=" + (topMargin/72) + ", bottom=" + (bottomMargin/72) +
		", left=" + (leftMargin/72) + ", right=" + (rightMargin/72) + "\n" +
		"  Imageable area: w=" + (this.getImageableWidth()/72) +
		", h=" + (this.getImageableHeight()/72) + "\n" +
		"  Orientation=" + (this.getOrientation()));
}

}

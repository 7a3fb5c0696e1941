package com.jalroto.BoutRunnerSR;

import com.jalroto.Shared.MacOsHooks;
import com.jalroto.Shared.WidgetUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;

/**
 * Holds platform- and display-dependent window and font sizes so screens look alike on macOS,
 * Windows and other systems whatever the resolution.
 */
public class CommonFontSettings{
  public Dimension displayArea;
  public float commonFontSize;
  public float pointsFontSize;
  public Dimension initialWindow;

  public static final int FONT_COMMON=1;
  public static final int FONT_POINTS=2;

  /**
   * Picks one of two size sets per platform from the bounds of the display the component is on.
   * beSmall always forces the smaller set. For example, a 1920x1080 Windows display gives a
   * 770x780 window with fonts 20 and 42, while 1600x1200 on Windows gets the small set because the
   * width is under 1680.
   */
  public CommonFontSettings(Component app, boolean beSmall){
    java.awt.GraphicsConfiguration gc=app.getGraphicsConfiguration();
    java.awt.Rectangle displayBounds=gc.getBounds();
    displayArea=new Dimension(displayBounds.width,displayBounds.height);
    
    if(MacOsHooks.isRunningMacOS(null)){
      // macOS uses a lower width threshold (1400) than the other platforms (1680). The height
      // threshold is 1050 everywhere.
      if((!beSmall)&&(displayArea.width >= 1400) && (displayArea.height >=1050)){
        initialWindow=new Dimension(680,780);
        commonFontSize=18;//System font size
        pointsFontSize=40;
      }else{
        initialWindow=new Dimension(560,640);
        commonFontSize=14;//System font size
        pointsFontSize=26;
      }
    }else if(WidgetUtils.isWindowsOS()){
      if((!beSmall)&& (displayArea.width >= 1680) && (displayArea.height >= 1050)){
        initialWindow=new Dimension(770,780);
        commonFontSize=20;//System font size
        pointsFontSize=42;
      }else{
        initialWindow=new Dimension(620,640);
        commonFontSize=16;//System font size
        pointsFontSize=38;
      }
    }else{ // other UNIX like Linux environments
      if((!beSmall) && (displayArea.width >= 1680) && (displayArea.height >= 1050)){
        initialWindow=new Dimension(760,780);
        commonFontSize=20; //System font size
        pointsFontSize=42;
      }else{
        initialWindow=new Dimension(620,640);
        commonFontSize=16;//System font size
        pointsFontSize=38;
      }
    }
  }

  /**Changes the size of the font associated with the given component, in order to keep the 
   * appearance of applications similar from one platform to the next, without depending on the 
   * resolution of individual displays.
   * @param updateMe The component to be modified.
   * @param fontID One of the constants defined for this class, indicating the kind of font
   * whose size should be set.
   */
  public void setFontSize(Component updateMe, int fontID){
    if(updateMe==null)
      return;
    // A zero size means the ID was not recognised, so the font is left as it is.
    float newSize=getFontSize(fontID);
    if(newSize==0)
      return;
    Font baseFont=updateMe.getFont();
    if(baseFont!=null){
      // deriveFont(float) keeps the family and style and changes only the point size.
      Font useFont=baseFont.deriveFont(newSize);
      updateMe.setFont(useFont);
    }else{
      System.err.println("CommonFontSettings.setFontSize("+updateMe.getClass().getName()+","+fontID+"): No Font available.");
    }
  }

  /**Applies the given font ID to the given component and all of its child components.
   * @param updateMe The component to be modified.
   * @param fontID One of the constants defined for this class, indicating the kind of font
   * whose size should be set.
   */
  public void updateFontSize(JComponent updateMe, int fontID){
    // For these container types, updateContainerFontSize sets the component's own font and then
    // walks every child. That way labels and fields inside panels, tabs, toolbars and dialogs are
    // resized too.
    if((updateMe instanceof JPanel)||(updateMe instanceof Box)||(updateMe instanceof JToolBar)||
       (updateMe instanceof JInternalFrame)||(updateMe instanceof JTabbedPane)||(updateMe instanceof JOptionPane)){
      updateContainerFontSize(updateMe,fontID);
    }else{
      setFontSize(updateMe,fontID);
      // A desktop pane's internal frames are reached through getAllFrames and not through its
      // ordinary child list here.
      if(updateMe instanceof JDesktopPane){
        JDesktopPane updateDesktop=(JDesktopPane)updateMe;
        JInternalFrame[] childFrames=updateDesktop.getAllFrames();
        if(childFrames!=null){
          for(int i=0;i<childFrames.length;++i)
            updateContainerFontSize(childFrames[i],fontID);
        }
      }else if(updateMe instanceof JScrollPane){
        updateContainerFontSize(updateMe,fontID);
      }else if(updateMe instanceof JRootPane){//An internal frame's content and menu bar.
        updateContainerFontSize(((JRootPane)updateMe).getLayeredPane(),fontID);
      }else if(updateMe instanceof JViewport){//Special processing for Viewports.
        JViewport vp=(JViewport)updateMe;
        //Only the viewed component needs updating.
        Component viewedComponent=vp.getView();
        if(viewedComponent!=null){
          // The view is dispatched by type, the same way child components are handled elsewhere,
          // so nested Swing containers keep recursing.
          if(viewedComponent instanceof JComponent)
            updateFontSize((JComponent)viewedComponent,fontID);
          else if(viewedComponent instanceof java.awt.Container)
            updateContainerFontSize((java.awt.Container)viewedComponent,fontID);
          else
            setFontSize(viewedComponent,fontID);
        }
      }else if(updateMe instanceof JSplitPane){
        JSplitPane sp=(JSplitPane)updateMe;
        // Visits the left component and then the right one. Any side that is null is skipped.
        for(int i=0;i<2;++i){
          Component tryMe=(i==0?sp.getLeftComponent():sp.getRightComponent());
          if(tryMe!=null){
            if(tryMe instanceof JComponent)
              updateFontSize((JComponent)tryMe,fontID);
            else if(tryMe instanceof java.awt.Container)
              updateContainerFontSize((java.awt.Container)tryMe,fontID);
            else
              setFontSize(tryMe,fontID);
          }
        }
      }
    }
  }
  
  /**Like updateFontSize(JComponent,int) but for non-swing componenst.
   */
  public void updateContainerFontSize(java.awt.Container updateMe, int fontID){
    // Sets the container's own font first and then its children. JComponent children go back
    // through updateFontSize, so the two methods recurse into each other until the leaves are
    // reached.
    setFontSize(updateMe,fontID);
    Component[] children=updateMe.getComponents();
    if(children!=null){
      for(int i=0;i<children.length;++i){
        if(children[i] instanceof JComponent)
          updateFontSize((JComponent)children[i],fontID);
        else if(children[i] instanceof java.awt.Container)
          updateContainerFontSize((java.awt.Container)children[i],fontID);
        else
          setFontSize(children[i],fontID);
      }
    }
  }

  /**Returns the font size that a component should use.
   * @param fontID One of the constants defined for this class, indicating the kind of font
   * whose size should be set.
   */
  public float getFontSize(int fontID){
    // Unknown IDs are logged and return 0, which callers treat as "do not change".
    float newSize = 0;//Point size - 0 indicates do not change.
    switch(fontID){
    case FONT_COMMON:
      newSize=commonFontSize;
      break;
    case FONT_POINTS:
      newSize=pointsFontSize;
      break;
    default:
      System.err.println("CommonFontSettings.getFontSize("+fontID+"): Invalid ID.");
      break;
    }
    return newSize;
  }
}

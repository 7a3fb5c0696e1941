package com.jalroto.Shared;

import java.awt.Image;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.swing.ImageIcon;
import javax.swing.JButton;

////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////

/**
 * Class providing hooks to Mac OS X application handling functions.
 * Some of these functions are not available on other systems, so
 * reflection is used instead of direct calls, allowing use of the
 * same binary on all systems.
 */
public class MacOsHooks
    implements InvocationHandler
{
    ////////////////////////////////////////////////////////////////////////
    // These two are for all interfaces
    private static final String MAC_OS_APP_HANDLER_CLASS = "com.apple.eawt.Application";
    /**
     * This static method on the Apple application class returns the single application object. It
     * is looked up once and cached in macOsAppManager.
     */
    private static final String MAC_OS_APP_HANDLER_GETINSTANCE = "getApplication";    

    ////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////
    // The Quit process interface and its method.
    private static final String MAC_OS_QUIT_HANDLER_CLASS = "com.apple.eawt.QuitHandler";
    /**
     * These names are only resolved by reflection, so the same class still loads on systems that
     * do not have the Apple classes.
     */
    private static final String MAC_OS_APP_REGISTER_QUIT_METHOD = "setQuitHandler";
    private static final String MAC_OS_APP_QUIT_METHOD = "handleQuitRequestWith";
    // This is the class that handles quitting.
    private static final String MAC_OS_QUIT_RESPONSE_CLASS = "com.apple.eawt.QuitResponse";
    /**
     * A QuitResponse must be told to either proceed or cancel. invoke() chooses between these two
     * methods.
     */
    private static final String MAC_OS_QUIT_PROCEED_METHOD = "performQuit";
    private static final String MAC_OS_QUIT_CANCEL_METHOD = "cancelQuit";

    ////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////

    private static final String MAC_OS_ABOUT_HANDLER_CLASS = "com.apple.eawt.AboutHandler";
    private static final String MAC_OS_APP_REGISTER_ABOUT_METHOD = "setAboutHandler";
    private static final String MAC_OS_APP_ABOUT_METHOD = "handleAbout";

    ////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////

    private static final String MAC_OS_SET_DOCK_IMAGE_METHOD = "setDockIconImage";

    ////////////////////////////////////////////////////////////////////////

    // This is filled in once to avoid repeated lookups of the
    // Mac OS application object.
    private static Object macOsAppManager = null;

    ////////////////////////////////////////////////////////////////////////

    // The object receiving the class calls.
    private Object    handlerObject;
    // The method to call to execute the desired functionality.
    private Method    handlerMethod;
    // The name of the specific interface function supported.
    private String supportedMethodName;
    // False if initialisation failed.
    private boolean isValid;
    
    ////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////

    /**
     * Returns true if running with com.apple.eawt.Application supported.
     */
    public static boolean isRunningMacOS(String osName)
    {
        // If already set up, just return true.
        if(macOsAppManager != null)
        { return(true); }

        // Passing null means the real os.name system property is used. Any other value lets the
        // caller override the operating system check.
        if(osName == null)
        { osName = System.getProperty("os.name"); }
        // The comparison ignores case and only accepts names starting with "mac os x". Any other
        // system returns false without touching reflection.
        if((osName == null) ||
           (!osName.toLowerCase().startsWith("mac os x")))
        { return(false); }

        // Make sure we can use it.
        // First, make sure the class is available.
        try
        {
            // Use reflection to get the static Application object.
                Class appHandlerClass = Class.forName(
                    MAC_OS_APP_HANDLER_CLASS);
                // The default is getApplication().
                Class[] noparams = {};
                // getDeclaredMethod is used, so the method must be declared on the Application
                // class itself, not inherited.
                Method getAppMethod = appHandlerClass.getDeclaredMethod(
                    MAC_OS_APP_HANDLER_GETINSTANCE,
                    noparams);
                Object[] noargs = {};
                // The static method is called with a null target. A non-null result is cached, so
                // later calls return true immediately.
                macOsAppManager = getAppMethod.invoke(null, noargs);
        }
        catch(ClassNotFoundException cnfe)
        {
            System.err.println("This version of Mac OS X does not recognise \"" +
                MAC_OS_APP_HANDLER_CLASS + "\".\n" +
                "  Support for the application menu will not be provided.");
            // The cache is reset on every failure, so each later call tries the lookup again and
            // prints the message again.
            macOsAppManager = null;
            return(false);
        }
        catch(NoSuchMethodException nsme)
        {
            System.err.println("This version of Mac OS X doesn't support " +
                MAC_OS_APP_HANDLER_CLASS + "." +
                MAC_OS_APP_HANDLER_GETINSTANCE + "().\n" +
                "  Support for the application menu will not be provided.");
            nsme.printStackTrace();
            macOsAppManager = null;
            return(false);
        }
        catch(Exception ex)
        {
            System.err.println("This version of Mac OS X failed call to " +
                MAC_OS_APP_HANDLER_CLASS + "." +
                MAC_OS_APP_HANDLER_GETINSTANCE + "().\n" +
                "  Support for the application menu will not be provided.");
            ex.printStackTrace();
            macOsAppManager = null;
            return(false);
        }

        // Everything exists.
        return(true);
        
    } // End isRunningMacOS().

    ////////////////////////////////////////////////////////////////////////////
    
    /**
     * Moves application menus to the main menu bar on Mac OS X.
     * This allows use of the Mac menu bar system; ignored on other systems.
     */
    public static void moveMenusToMainMenuBar(boolean useMainMenuBar)
    {
        // This property is read when the look and feel builds its menus. It only has an effect if
        // it is set before the first menu bar is created. Other systems ignore it.
        System.setProperty("apple.laf.useScreenMenuBar",
                           Boolean.toString(useMainMenuBar));

        return;
        
    } // End moveMenusToMainMenuBar().

    ////////////////////////////////////////////////////////////////////////////

    /**
     * Load a new dock/taskbar image, if Mac OS.
     * Returns false and does nothing if not Mac OS running.
     * If this is successful, it also sets the java.awt.headless
     * system property to false, since the program goes on to open windows.
     */
    public static boolean setDockIconImage(String fileName, Class appClass)
    {
        // Check if MAC OS is running; return immediately if not.
        if(!isRunningMacOS(null))
        { return(false); }

        // Go get the image icon.
        ImageIcon icon = WidgetUtils.getImageIcon(fileName, appClass);
        // A missing icon is reported as failure, and the headless property below is not set.
        if(icon == null)
        { return(false); }

        try
        {
            // The object must be of the same class as the set method.
            Class appHandlerClass = macOsAppManager.getClass();
            Image image = icon.getImage();
            // The lookup is made on the runtime class of the cached application object, because
            // the method is declared there.
            Method setDockImageMethod = appHandlerClass.getDeclaredMethod(
                MAC_OS_SET_DOCK_IMAGE_METHOD,
                new Class[] { Image.class });
            setDockImageMethod.invoke(macOsAppManager,
                                      new Object[] { image });
        }
        catch(NoSuchMethodException nsme)
        {
            // Notify the caller
            System.err.println("This version of Mac OS X does not support " +
                "the \"" + MAC_OS_SET_DOCK_IMAGE_METHOD +
                "\" method.\n" + nsme);
            return(false);
        }
        catch(Exception ex)
        {
            System.err.println("This version of Mac OS X failed the " +
                "setDockIconImage() call.\n" + ex);
            return(false);
        }

        // This runs only after the dock image has been set successfully. It changes a system
        // property for the whole process, which must stay able to create windows.
        System.setProperty("java.awt.headless", Boolean.toString(false));

        // Worked fully.
        return(true);
        
    } // End setDockIconImage().
    
    /////////////////////////////////////////////////////////////////////////
    
    /**
     * Register a function to process an OS X quit request.
     */
    public static void setQuitHandler(Object handler, Method method)
    {
        // Construct the hook.
        new MacOsHooks(MAC_OS_APP_QUIT_METHOD, handler, method);
        
        // The new hook is not kept anywhere. It stays alive only through the proxy registered with
        // the application object. If registration fails, the handler is silently dropped.
        return;
        
    } // End setQuitHandler().

    /////////////////////////////////////////////////////////////////////////

    /**
     * Register a function to process an OS X About request.
     */
    public static void setAboutHandler(Object handler, Method method)
    {
        // Construct the hook.
        new MacOsHooks(MAC_OS_APP_ABOUT_METHOD, handler, method);
        
        return;
        
    } // End setAboutHandler().
    
    /////////////////////////////////////////////////////////////////////////

    public static KeyListener getEnterKeyHandler(JButton button)
    {
        return(new MacOsEnterKeyHandler(button));
    }

    /////////////////////////////////////////////////////////////////////////

    /**
     * Provide a display string for the shortcut key sequence
     * made of the control/command key and the supplied key.
     */
    public static String getShortcutSequence(char keyChar)
    {
        boolean isMacOS = isRunningMacOS(null);
        // Use square brackets if the key itself is an angle bracket.
        char openChar;
        char closeChar;
        // The key is wrapped in square brackets when it is itself an angle bracket, so "<" shows
        // as "[ctrl]-[<]" and is not confused with the delimiters.
        if(keyChar == '<' || keyChar == '>')
        {
            openChar = '[';
            closeChar = ']';
        }
        else
        {
            openChar = '<';
            closeChar = '>';
        }

        // Construct the string.
        StringBuffer returnMe = new StringBuffer();
        // Mask modifier
        returnMe.append(openChar);
        // The modifier follows the live OS check. Mac shows the command key symbol; other systems
        // show "ctrl".
        if(!isMacOS)
        { returnMe.append("ctrl"); }
        else
        { returnMe.append("\u2318"); } // The Apple key
        returnMe.append(closeChar);
        returnMe.append("-");
        
        // Key symbol
        // Add the character.
        returnMe.append(openChar);
        // Check for named characters.
        // Printable 7-bit ASCII always displays as itself.
        if(keyChar >= ' ' && keyChar <= '~')
        { returnMe.append(keyChar); }
        else
        {
            switch(keyChar)
            {
            case '\n' :
            case '\r' : returnMe.append((isMacOS)? "return": "enter"); break;
            case '\t' : returnMe.append("tab"); break;
            case '\b' : returnMe.append((isMacOS)? "delete": "backspace"); break;
            case '\u001b' : returnMe.append("esc"); break;
            default   : returnMe.append((int)keyChar); break;
            }
        }
        returnMe.append(closeChar);
        // Done!
        return(returnMe.toString());
    }
        
    /////////////////////////////////////////////////////////////////////////
    
    protected MacOsHooks(String methodName,
                         Object handler,
                         Method method)
    {
        supportedMethodName = methodName;
        handlerObject = handler;
        handlerMethod = method;
        
        // isValid stays false unless registration completes. Until then, invoke() ignores every
        // call.
        isValid = false;
        
        if(isRunningMacOS(null))
        {
            String handlerClass = null;
            String registerMethod = null;
            try
            {
                // Make the method available
                if(methodName.equals(MAC_OS_APP_QUIT_METHOD))
                {
                    handlerClass = MAC_OS_QUIT_HANDLER_CLASS;
                    registerMethod = MAC_OS_APP_REGISTER_QUIT_METHOD;
                }
                else if(methodName.equals(MAC_OS_APP_ABOUT_METHOD))
                {
                    handlerClass = MAC_OS_ABOUT_HANDLER_CLASS;
                    registerMethod = MAC_OS_APP_REGISTER_ABOUT_METHOD;
                }
                // The object must be of the same class as the set method.
                Class appHandlerClass = macOsAppManager.getClass();
                // The handler interface has to be loaded by name, because it exists only in the
                // Mac runtime.
                Class eventListenerClass = Class.forName(handlerClass);
                // Look for the method by that name.
                Method registerHandlerMethod = appHandlerClass.getDeclaredMethod(
                    registerMethod,
                    new Class[] { eventListenerClass });
                // Tell java to implement that class. Fill in the
                // invoke method after the call is made.
                Object listenerInterfaceProxy = Proxy.newProxyInstance(
                    MacOsHooks.class.getClassLoader(),
                    new Class[] { eventListenerClass },
                    this);

                // Now register the proxy as the handler.
                registerHandlerMethod.invoke(macOsAppManager,
                                             new Object[] { listenerInterfaceProxy });
                
                // It worked.
                isValid = true;
            }
            catch(ClassNotFoundException cnfe)
            {
                // Notify the caller
                System.err.println("This version of Mac OS X does not " +
                    "support the \"" + handlerClass + "\" interface.");
            }
            catch(NoSuchMethodException nsme)
            {
                // Notify the caller
                System.err.println("This version of Mac OS X does not " +
                    "support the \"" + registerMethod + "\" method.");
            }
            catch(Exception ex)
            {
                System.err.println("This version of Mac OS X failed " +
                    handlerClass + "." + registerMethod + "().\n" + ex);
            }
        }
        return;
        
    } // End MacOsHooks().

    ////////////////////////////////////////////////////////////////////////    
    ////////////////////////////////////////////////////////////////////////
    // Called through the proxy when Mac OS calls the registered
    // handler interface.

    public Object invoke(Object proxy,
                         Method   method,
                         Object[] args)
        throws Throwable
    {
        // Nothing to do?
        if(!isValid)
        { return(null); }
        
        // What method was called?
        if(supportedMethodName.equals(MAC_OS_APP_QUIT_METHOD))
        {
            // Verify that this is a call to the quit routine.
            if(args == null || args.length != 2 ||
               !method.getName().equals(MAC_OS_APP_QUIT_METHOD))
            {
                System.err.println("MacOsHooks[" + supportedMethodName +
                    "].invoke():");
                if(args == null)
                { System.err.println("  No arguments supplied."); }
                else
                { System.err.println("  " + args.length +
                                     " arguments supplied."); }
                System.err.println("  method.getName()=" + method.getName() + ".");
                return(null);
            }
            // We got what we wanted. Now call the registered handler.
            Object result = null;
            try
            {
                Object[] noargs = {};
                // Try to invoke the method
                result = handlerMethod.invoke(handlerObject, noargs);
            }
            catch(Exception e)
            {
                System.err.println("MacOsHooks[" + supportedMethodName +
                    "].invoke():");
                System.err.println("  handlerMethod.invoke() exception.\n" + e);
                result = null;
            }
            
            // Quit unless the handler returned Boolean false.
            boolean doQuit = true;
            if(result instanceof Boolean)
            { doQuit = ((Boolean)result).booleanValue(); }
            String quitMethodName = (doQuit)? MAC_OS_QUIT_PROCEED_METHOD:
                MAC_OS_QUIT_CANCEL_METHOD;
            
            try
            {
                // Dynamically load the class with the next call method
                // that will set the proceed/cancel indicator properly.
                Class quitResponseClass = Class.forName(MAC_OS_QUIT_RESPONSE_CLASS);
                // Get the method
                Method quitMethod = quitResponseClass.getDeclaredMethod(
                    quitMethodName, new Class[] {});
                Object[] noargs = {};
                // The chosen proceed or cancel method is called on the QuitResponse passed in as
                // the second argument.
                quitMethod.invoke(args[1], noargs);
            }
            catch(ClassNotFoundException cnfe)
            {
                // Notify the caller
                System.err.println("MacOsHooks[" + supportedMethodName +
                    "].invoke():");
                System.err.println("  " + MAC_OS_QUIT_RESPONSE_CLASS +
                                   ".forName() exception.\n" + cnfe);
            }
            catch(NoSuchMethodException nsme)
            {
                System.err.println("MacOsHooks[" + supportedMethodName +
                    "].invoke():");
                System.err.println("  " + MAC_OS_QUIT_RESPONSE_CLASS +
                    ".getDeclaredMethod() exception.\n" + nsme);
            }
            catch(Exception e)
            {
                System.err.println("MacOsHooks[" + supportedMethodName +
                    "].invoke():");
                System.err.println("  " + MAC_OS_QUIT_RESPONSE_CLASS +
                    "." + quitMethodName + "() exception.\n" + e);
            }
            return(null);
            
        } // End if handler was to handle quit processing.
        else if(supportedMethodName.equals(MAC_OS_APP_ABOUT_METHOD))
        {
            // Verify that this is a call to the about handler routine.
            if(args == null || args.length != 1 ||
               !method.getName().equals(MAC_OS_APP_ABOUT_METHOD))
            {
                System.err.println("MacOsHooks[" + supportedMethodName +
                    "].invoke():");
                if(args == null)
                { System.err.println("  No arguments supplied."); }
                else
                { System.err.println("  " + args.length +
                                     " arguments supplied."); }
                System.err.println("  method.getName()=" + method.getName() + ".");
                return(null);
            }
            // We got what we wanted. Now call the registered handler.
            try
            {
                Object[] noargs = {};
                // Try to invoke the method
                handlerMethod.invoke(handlerObject, noargs);
            }
            catch(Exception e)
            {
                System.err.println("MacOsHooks[" + supportedMethodName +
                    "].invoke():");
                System.err.println("  handlerMethod.invoke() exception.\n" + e);
            }
            
            // Nothing returned.
            return(null);
            
        } // End if handler was to handle about box requests.
        
        // We don't know how to handle anything else, so tell the coder.
        System.err.println("MacOsHooks[" + supportedMethodName +
            "].invoke():");
        // This is reached only when the hook was built with a name other than the quit or about
        // names. Such a hook never becomes valid, so in practice this code does not run.
        System.err.println("  Constructed with invalid method name.");
        return(null);
    }

    ////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////
}

////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////

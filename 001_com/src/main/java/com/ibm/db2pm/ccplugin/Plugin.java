/*
 * Plugs a performance monitoring client into the DB2 Control Center navigator. getObjects and
 * getToolbarActions give the navigator instance anchors and a toolbar button, which call back into
 * startPerformanceExpert or performOperation. performOperation turns the navigator node path
 * (fqdn) into a configured subsystem id in up to three steps: it matches host and instance for UWO
 * systems or subsystem or location name for ZOS systems, then tries an assignment remembered from
 * an earlier choice, and finally asks the user in a dialog. The id and operation go to the Engine
 * on a ClientOperationThread, and while m_worker is set any further request is refused with a
 * warning. Static log methods append timestamped lines to the file named by the db2pe.plugin.trace
 * system property.
 */
package com.ibm.db2pm.ccplugin;

import com.ibm.db2.tools.cc.navigator.CCExtension;
import com.ibm.db2.tools.cc.navigator.CCObject;
import com.ibm.db2.tools.cc.navigator.CCToolbarAction;
import com.ibm.db2pm.ccplugin.engine.DB2PEConfiguration;
import com.ibm.db2pm.ccplugin.engine.Engine;
import com.ibm.db2pm.ccplugin.gui.SelectSubsystemDialog;
import com.ibm.db2pm.ccplugin.gui.ToolBarAction;

import db2_udb.DB2System;

import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import navigator.NavigatorFrame;

/**
 * Central plugin class.<br>
 */
public class Plugin implements CCExtension {

   /**
    * Operation codes travel to the engine in the low byte of an encoded operation, so each code
    * must stay within UDBMASK (0 to 255) to keep clear of UDBFLAG.
    */
   public static final int THREADS       = 1;
   public static final int STATISTICS    = 2;
   public static final int SYSPARMINST   = 3;
   public static final int SYSPARMDB     = 4;
   public static final int LOCKCONF      = 5;
   public static final int LOCKTHD       = 6;
   public static final int HEALTH        = 7;
   public static final int EXCEPTION     = 8;
   public static final int DB2COMMAND    = 9;
   public static final int TRACE         = 10;
   /**
    * Bit 8 lies above every operation code. performOperation tests it to choose the UWO path over
    * ZOS and masks with UDBMASK to strip it. For example, HEALTH | UDBFLAG = 7 | 256 = 263, and
    * 263 & 255 = 7.
    */
   public static final int UDBFLAG       = 256;
   public static final int UDBMASK       = 255;

   //-------------------------------------------------------------------------------------------------------------------
   // Private static fields
   //-------------------------------------------------------------------------------------------------------------------

   private static Boolean   g_logEnabled = null;
   /**
    * Holds the trace file path, read from the system property on the first isLogEnabled call.
    * g_logEnabled stays null until that call, then holds true or false and is never reset.
    */
   private static String    g_logTarget  = null;

   //-------------------------------------------------------------------------------------------------------------------
   // Private instance fields
   //-------------------------------------------------------------------------------------------------------------------

   // The navigator main frame
   private NavigatorFrame m_navigator = null;

   // Main helper class to work with UDB
   private Engine m_engine = null;

   // The client operation thread currently in use
   protected ClientOperationThread m_worker = null;

   //-------------------------------------------------------------------------------------------------------------------
   // Inner classes
   //-------------------------------------------------------------------------------------------------------------------

   private static class ClientOperationThread extends Thread {

      // Parameters for this thread
      final private Plugin owner;
      /**
       * False for the first run on the worker thread, and true for the second run, which that
       * thread schedules on the Swing event thread.
       */
      private boolean m_executeSwingCode = false;
      private String m_ssid              = null;
      private String m_user              = null;
      private String m_password          = null;
      /**
       * -1 means start the client without an operation. performOperation passes an operation code
       * that already has UDBFLAG masked off.
       */
      private int m_operation            = -1;


      //----------------------------------------------------------------------------------------------------------------
      // Constructors
      //----------------------------------------------------------------------------------------------------------------

      public ClientOperationThread( Plugin owner ) {
         // Used by startPerformanceExpert. The operation stays -1, so run() starts the client
         // instead of invoking an operation.
         this.owner = owner;
         setName("ClientOperationThread");
         setDaemon(true);
      }


      /**
       * This constructor does not name the thread or mark it as a daemon, unlike the other one, so
       * operation threads keep the default name and daemon state.
       */
      public ClientOperationThread( Plugin owner, String ssid, int operation, String user, String pwd ) {
         this.owner = owner;
         m_ssid             = ssid;
         m_operation        = operation;
         m_user             = user;
         m_password         = pwd;
      }

      //----------------------------------------------------------------------------------------------------------------
      // Thread operation
      //----------------------------------------------------------------------------------------------------------------

      public void run() {
         if (Plugin.isLogEnabled()) {
            Plugin.log("Plugin - ClientOperationThread started:");
            Plugin.log("Plugin - executeSwingCode: " + m_executeSwingCode);
            Plugin.log("Plugin - ssid:             " + m_ssid);
            Plugin.log("Plugin - user:             " + m_user);
            // The password itself is never written to the log, only whether one is present.
            Plugin.log("Plugin - password:         " + ((m_password == null) ? "null" : "********"));
            Plugin.log("Plugin - operation:        " + m_operation);
         }

         if (!m_executeSwingCode) {
            // Initial invokation
            try {
               if (m_operation == -1) {
                  owner.getEngine().startDB2PerformanceExpert();
               } else {
                  owner.getEngine().invokeOperation(m_ssid, m_operation, m_user, m_password);
               }
            } finally {
               m_executeSwingCode = true;
               // The same thread object is reused as a Runnable: the second run() happens on the
               // Swing event thread, where the progress indicator is reset and m_worker is cleared,
               // also when the engine call failed. m_executeSwingCode must be set before
               // invokeLater, or the second pass would repeat the engine call.
               SwingUtilities.invokeLater(this);
            }
         } else {
            // Final phase
            if ( owner.getNavigatorFrame() != null ) {
               owner.getNavigatorFrame().showProgressIndicator( false );
               owner.getNavigatorFrame().showStatusInfo("");
            }
            // Only once this runs does startPerformanceExpert or performOperation accept a new
            // request instead of showing a warning.
            owner.m_worker = null;
         }
         if (Plugin.isLogEnabled()) {
            Plugin.log("Plugin - ClientOperationThread finished");
         }
      }

   }


   //-------------------------------------------------------------------------------------------------------------------
   // Implementation of CCExtension
   //-------------------------------------------------------------------------------------------------------------------

   /**
    * Returns the instance anchors used to trigger an invokation on the instance level.<br>
    */
   public CCObject[] getObjects() {
      // Two anchors are built from the same class, one with true and one with false. If neither
      // anchor class loads or construction fails, null is returned instead of the array.
      CCObject[] objects = new CCObject[2];
      Class anchorClass = null;

      // Try to find V8 nodes
      try {
         // The V8 class is tried first, and a load failure is ignored so the V7 class can be tried
         // next.
         anchorClass = Class.forName("com.ibm.db2pm.ccplugin.gui.V8InstanceAnchor");
         Plugin.log("Plugin - getObjects() -> V8InstanceAnchor created");
      } catch ( Throwable tv ) { }

      // Try to find V7 nodes
      if (anchorClass == null) {
         try {
            anchorClass = Class.forName("com.ibm.db2pm.ccplugin.gui.V7InstanceAnchor");
            Plugin.log("Plugin - getObjects() -> V7InstanceAnchor created");
         } catch ( Throwable e ) {
            objects = null;
            Plugin.log("Plugin - No instance anchor created",e);
         }
      }

      // Create the actual instances
      if ( anchorClass != null ) {
         try {
            // Each anchor class needs a public (Plugin, boolean) constructor, because it is looked
            // up by reflection.
            Constructor constructor = anchorClass.getConstructor(new Class[] { Plugin.class, boolean.class });
            objects[0] = (CCObject)constructor.newInstance(new Object[] { this, new Boolean(true) });
            objects[1] = (CCObject)constructor.newInstance(new Object[] { this, new Boolean(false) });
            Plugin.log("Plugin - New instance of insrance anchor created");
         } catch (Throwable e) {
            objects = null;
            Plugin.log("Plugin - Error creating instance of anchor",e);
         }
      }

      return objects;
   }


   /**
    * Returns the toolbutton to invoke the client operation on the DB2 CC navigator toolbar.<br>
    */
   public CCToolbarAction[] getToolbarActions() {
      // A new ToolBarAction wrapping this plugin is built on every call.
      return new CCToolbarAction[]{new ToolBarAction(this)};
   }

   //-------------------------------------------------------------------------------------------------------------------
   // Public methods
   //-------------------------------------------------------------------------------------------------------------------

   /**
    * Starts the DB2(R) Performance Expert(r) client.<br>
    * The client will be put in a background thread and the DB2 CC navigator will be informed about this new thread
    * to be able to correct show this activity.
    */
   public void startPerformanceExpert() {
      Plugin.log("Plugin - startPerformanceExpert() called");

      // m_worker doubles as a busy flag. It is set here and cleared only by the worker's final
      // pass on the event thread.
      if (m_worker == null) {
         if ( getNavigatorFrame() != null ) {
            getNavigatorFrame().showStatusInfo( Messages.getString("PLUGIN_STATUS_STARTDB2PE") );
            getNavigatorFrame().showProgressIndicator( Messages.getString("PLUGIN_PROGRESS_STARTDB2PE"), true );
         }
         // Status and progress are shown before the thread starts, so the worker's final pass has
         // something to reset.
         m_worker = new ClientOperationThread(this);
         m_worker.start();
      } else {
        Plugin.log("Plugin - There was already an operation in progress!");
        showMessage(Messages.getString("PLUGIN_PROGRESS_STARTDB2PE"),Messages.getString("PLUGIN_PROGRESS_RUNNING"),JOptionPane.WARNING_MESSAGE);
      }
   }

   /**
    * Performs one of the following operations:<br>
    *  1. Trigger automatic or manual ssid resolution<br>
    *  2. Invoke the requested operation<br>
    * @param int encodedOperation  the operation to perform, combined with UDBFLAG for UWO instances
    * @param String fqdn           the instance or subsystem defined by an instance node in the current/calling DB2CC navigator tree
    */
   public void performOperation( int encodedOperation, String fqdn ) {
      if (fqdn != null) {
         Plugin.log("Plugin - performOperation( " + encodedOperation + ", " + fqdn + " ) called");
      }
      // Only one worker at a time: while m_worker is set, a request does nothing but show a
      // warning.
      if (m_worker == null) {
         Plugin.log("Plugin - Still no operation in progress");

         try {
            // Retrieve and/or setup configuration object
            if (getEngine().checkIfConfigurationValid()) {
               Plugin.log("Plugin - Configuration is valid");

               // Try to invoke automatic match
               String ssid = null;
               // The UDBFLAG bit selects the UWO system list and the UDBAssignment key; without it
               // the ZOS list and S390Assignment key are used.
               if ((encodedOperation & Plugin.UDBFLAG) != 0) {
                  ssid = matchCurrentSubsystem(true, fqdn);
                  Plugin.log("Plugin - Using following UWO auto ssid: " + ssid);
                  if (ssid == null) {
                     Vector systems = getEngine().getConfiguration().getUDBSystems();
                     // With no configured systems the user only gets an error message, and ssid
                     // stays null, so no worker starts.
                     if ( ( systems == null ) || ( systems.isEmpty() ) ) {
                        Plugin.log("Plugin - No subsystem configurations (UWO) found");
                        showMessage(       Messages.getString("PLUGIN_NOCONFTITLE"),
                                           Messages.getString("PLUGIN_NOCONFMESSAGE"),
                                           JOptionPane.ERROR_MESSAGE);
                     } else {
                        // true makes the dialog work on UWO systems from the same configuration
                        // whose entries are prepared below.
                        SelectSubsystemDialog dialog = new SelectSubsystemDialog(true, getNavigatorFrame(), getEngine().getConfiguration());
                        Hashtable result = null;
                        Plugin.log("Plugin - Offering manual selection of ssid out of " + systems.size() + " entries.");

                        // Add entries the dialog is expecting
                        for (Enumeration e = systems.elements(); e.hasMoreElements();) {
                           Hashtable system = (Hashtable)e.nextElement();
                           system.put("system",   system.get("name"));
                           system.put("instance", system.get("i_instance_name"));
                           system.put("host",     system.get("systemname"));
                        }

                        dialog.setVisible(true);
                        // The result is read as soon as setVisible returns. A null result or a
                        // missing name means no choice was made and no operation runs.
                        if ((result = dialog.getResult()) != null) {
                           ssid = (String)result.get("name");
                           if (ssid != null) {
                              // Storing the choice under UDBAssignment(fqdn) lets
                              // matchCurrentSubsystem find it without a dialog on the next call
                              // for the same node.
                              getEngine().getConfiguration().setPluginProperty("UDBAssignment(" + fqdn + ")",ssid);
                           }
                        }
                     }
                  }
               } else {
                  ssid = matchCurrentSubsystem(false, fqdn);
                  Plugin.log("Plugin - Using following ZOS auto ssid: " + ssid);
                  if (ssid == null) {
                     Vector systems = getEngine().getConfiguration().getS390Systems();
                     if ( ( systems == null ) || ( systems.isEmpty() ) ) {
                        Plugin.log("Plugin - No subsystem configurations (ZOS) found");
                        showMessage(       Messages.getString("PLUGIN_NOCONFTITLE"),
                                           Messages.getString("PLUGIN_NOCONFMESSAGE"),
                                           JOptionPane.ERROR_MESSAGE);
                     } else {
                        SelectSubsystemDialog dialog = new SelectSubsystemDialog(false, getNavigatorFrame(), getEngine().getConfiguration());
                        Hashtable result = null;
                        Plugin.log("Plugin - Offering manual selection of ssid out of " + systems.size() + " entries.");

                        // Add entries the dialog is expecting
                        for (Enumeration e = systems.elements(); e.hasMoreElements();) {
                           Hashtable system = (Hashtable)e.nextElement();
                           // The host column shows host:port when both are set. For example, host
                           // "mvs1 " and port 446 give "mvs1:446". Without a host, the systemname
                           // is shown instead.
                           String host = (String)system.get("host");
                           if (host != null) {
                              Object port = system.get("port");
                              if (port != null) {
                                 host = host.trim() + ":" + port.toString().trim();
                              }
                           } else {
                              host = (String)system.get("systemname");
                           }

                           system.put("system",   system.get("name"));
                           system.put("instance", system.get("systemname"));
                           system.put("host",     host);
                        }

                        dialog.setVisible(true);
                        if ((result = dialog.getResult()) != null) {
                           ssid = (String)result.get("name");
                           if (ssid != null) {
                              // Stored under S390Assignment(fqdn), the key that the fallback in
                              // matchCurrentSubsystem reads for ZOS nodes.
                              getEngine().getConfiguration().setPluginProperty("S390Assignment(" + fqdn + ")",ssid);
                           }
                        }
                     }
                  }
               }
               // ssid is null when matching failed and the dialog was cancelled or had no systems,
               // and then nothing starts.
               if (ssid != null) {
                  Plugin.log("Plugin - Invoking operation for ssid=" + ssid);
                  if ( getNavigatorFrame() != null ) {
                     getNavigatorFrame().showStatusInfo( Messages.getString("PLUGIN_STATUSINVOKE") );
                     getNavigatorFrame().showProgressIndicator( Messages.getString("PLUGIN_PROGRESS_STARTDB2PE"), true );
                  }
                  // The operation is masked with UDBMASK so the engine gets only the plain code.
                  // User and password come from the navigator's current system and are null when
                  // blank.
                  m_worker = new ClientOperationThread(this, ssid, encodedOperation & Plugin.UDBMASK, getCurrentUser(), getCurrentPassword());
                  m_worker.start();
               } else {
                  Plugin.log("Plugin - No ssid for operation invokation found");
               }
            }
         } catch( Throwable e ) {
            // Any failure during the configuration check, matching or the dialog is logged and
            // shown with its stack trace. A failure before the worker is created leaves m_worker
            // null.
            Plugin.log("Plugin - Error during subsystem match phase",e);
            showError(e);
         }
      } else {
         Plugin.log("Plugin - There is already an operation in progress!");
         showMessage(Messages.getString("PLUGIN_OIPTITLE"),Messages.getString("PLUGIN_OIPMESSAGE"),JOptionPane.WARNING_MESSAGE);
     }
   }

   //-------------------------------------------------------------------------------------------------------------------
   // Public utility methods
   //-------------------------------------------------------------------------------------------------------------------

   /**
    * Shows an error message containing the stack trace of the given throwable.<br>
    * @param Throwable e
    */
   public void showError(Throwable e) {
     // The dialog text is a localized header line followed by the stack trace, with tabs and
     // carriage returns replaced by spaces.
     StringWriter writer = new StringWriter();
     writer.write(Messages.getString("PLUGIN_INTERNAL") + "\n");
     e.printStackTrace(new PrintWriter(writer));
     showMessage(Messages.getString("PLUGIN_INTERNAL_TITLE"),writer.toString().replace('\t',' ').replace('\r',' '),JOptionPane.ERROR_MESSAGE);
   }

   /**
    * Show an message with the given parameters.<br>
    * @param String title
    * @param String message
    * @param int    type
    */
   public void showMessage(String title, String message, int type) {
     // setMessage stores the arguments in fields of the anonymous Runnable and returns it, so the
     // values travel with the Runnable to the event thread.
     Runnable showMessage = new Runnable() {
        private String m_title   = null;
        private String m_message = null;
        private int    m_type    = 0;

        public Runnable setMessage(String title, String message, int type) {
           m_title   = title;
           m_message = message;
           m_type    = type;
           return this;
        }

        public void run() {
           // While a worker is registered, the progress indicator and status line are cleared
           // before the dialog opens, but m_worker itself stays set.
           if ( ( m_worker != null ) && ( getNavigatorFrame() != null ) ) {
              getNavigatorFrame().showProgressIndicator( false );
              getNavigatorFrame().showStatusInfo("");
           }
           // The parent frame may be null when no navigator frame was found, and JOptionPane then
           // uses its default owner.
           JOptionPane.showMessageDialog( getNavigatorFrame(), m_message, m_title, m_type );
        }
     }.setMessage(title,message,type);
     // The dialog must open on the event thread. Off that thread, the Runnable is queued with
     // invokeLater and this method returns at once. On it, the dialog runs directly and blocks
     // until it is closed.
     if (!SwingUtilities.isEventDispatchThread()) {
        SwingUtilities.invokeLater(showMessage);
     } else {
        showMessage.run();
     }
   }

   /**
    * Returns the navigator frame instance.<br>
    * @return NavigatorFrame instance
    */
   protected NavigatorFrame getNavigatorFrame() {
      // Once found, the frame is cached. Until then, every call scans all of the application's
      // frames again.
      if (m_navigator == null) {
         Frame[] frames = null;
         try { frames = Frame.getFrames(); } catch(Throwable t) { }
         if (frames != null) {
            // The first NavigatorFrame in Frame.getFrames() order is used, and the loop stops as
            // soon as m_navigator is set.
            for (int i=0; ( i<frames.length ) && ( m_navigator == null ); i++) {
               if (frames[i] instanceof NavigatorFrame) {
                  m_navigator = (NavigatorFrame)frames[i];
                  Plugin.log("Plugin - getNavigatorFrame returns a valid frame");
               }
            }
         }
      }
      return m_navigator;
   }


   /**
    * Returns the DB2System instance of the current navigator frame.<br>
    * @return DB2System instance
    */
   protected DB2System getCurrentSystem() {
      DB2System system = null;
      NavigatorFrame frame = null;

      try {
         if ((frame = getNavigatorFrame()) != null) {
            // getCurrentSystem is looked up by reflection on the frame's runtime class, so any
            // lookup, access or cast failure simply yields null.
            Method method = frame.getClass().getMethod("getCurrentSystem",new Class[]{});
            if (method != null) {
               system = (DB2System)method.invoke(frame, new Object[]{});
            }
         }
      } catch (Throwable t) {
         system = null;
      }
      Plugin.log("Plugin - getCurrentSystem returns " + ((system == null) ? "null" : "a valid instance"));
      return system;
   }


   /**
    * Returns the engine instance.<br>
    * @return Engine instance
    */
   protected Engine getEngine() {
      // The engine is created on first use and kept for the life of this plugin, with this plugin
      // passed to it as owner.
      if (m_engine == null) {
         m_engine = new Engine(this);
         Plugin.log("Plugin - Engine instance created");
      }
      return m_engine;
   }

   //-------------------------------------------------------------------------------------------------------------------
   // Private methods
   //-------------------------------------------------------------------------------------------------------------------

   /**
    * Returns the ssid from the configuration matching the currently selected instance node in the
    * Control Center navigator tree.<br>
    * @param boolean isUDB  Should we check for ssid in the UWO part of the repository
    * @param String fqdn    The nodepath of the instance node
    * @return ssid        The corresponding ssid or null
    */
    private String matchCurrentSubsystem(boolean isUDB, String fqdn) {
       // Resolution tries an automatic match from the node path first, then an assignment
       // remembered from an earlier dialog choice. Null means both failed, and the caller then
       // offers the dialog.
       String ssid = null;

       if (fqdn != null) {
          Plugin.log("Plugin - matchCurrentSubsystem( " + isUDB + ", " + fqdn + " ) called");
       }

       if (isUDB) {
          String host     = null;
          String instance = null;
          int    position = -1;
          try {
             DB2System currentSystem = getCurrentSystem();
             if (currentSystem != null) {
                // Try to resolve the host name
                try {
                   // The protocol parameters are lowercased, and the host is taken between "host
                   // name=" and the next comma. For example, "Host name=Srv1, Service name=50000"
                   // gives "srv1". With no comma after it, the host stays null.
                   String protocol = currentSystem.getProtocolParms().toLowerCase().trim();
                   if ((position = protocol.indexOf("host name=")) != -1) {
                      protocol = protocol.substring(position + "host name=".length());
                      if ((position = protocol.indexOf(",")) != -1) {
                         host = protocol.substring(0,position).trim();
                      }
                   }
                } catch (Throwable t) { }
             }
             // As a fallback, the host is the text before the first hyphen of fqdn, so
             // "srv1-db2inst1" gives "srv1". A null fqdn throws here and is caught below, which
             // skips the automatic match.
             if (host == null) {
                Plugin.log("Plugin - Auto extraction from host from currentSystem failed. ");
                if ((position = fqdn.indexOf("-")) != -1) {
                   host = fqdn.substring(0,position).trim().toLowerCase();
                   Plugin.log("Plugin - Using " + host + " from source as host.");
                }
             } else {
                Plugin.log("Plugin - Auto extraction from host from currentSystem was " + host);
             }

             // Try to resovle the instance
             if ((position = fqdn.indexOf("(")) != -1) {
                instance = fqdn.substring(position + 1);
                if ((position = instance.indexOf(")")) != -1) {
                   instance = instance.substring(0,position).trim().toLowerCase();
                } else {
                   instance = null;
                }
             } else {
                if (((position = fqdn.indexOf("-")) != -1) && (position + 1 < fqdn.length())) {
                   instance = fqdn.substring(position+1).trim().toLowerCase();
                }
             }
             // A known host with no instance falls back to the instance name db2.
             if ((host != null) && (instance == null)) {
                instance = "db2"; // Use the default
             }
             if ((host != null) && (instance != null)) {
                Vector      systems = getEngine().getConfiguration().getUDBSystems();
                Hashtable  system;
                String      systemhost;
                String      systeminstance;

                Plugin.log("Plugin - Using host=" + host + " and instance=" + instance + " to find match.");
                if (systems != null) {
                   for(Enumeration e = systems.elements(); (e.hasMoreElements()); ) {
                      system = (Hashtable)e.nextElement();
                      systemhost     = (String)system.get("systemname");
                      systeminstance = (String)system.get("i_instance_name");
                      if ((systemhost != null) && (systeminstance != null)) {
                         // Both sides are compared trimmed and lowercased. The first matching
                         // entry wins, and its trimmed name becomes the ssid.
                         if ((systemhost.trim().toLowerCase().equals(host))
                             && (systeminstance.trim().toLowerCase().equals(instance))) {
                            ssid = ((String)system.get("name")).trim();
                            Plugin.log("Plugin - Match found!");
                            break;
                         }
                      }
                   }
                }
             }
          } catch( Throwable tb ) { Plugin.log("Plugin - Error during auto match",tb); }
       } else {
          String subsystem = null;
          int    position  = -1;
          try {
             // The subsystem is the lowercased text after the first hyphen, cut before any
             // parenthesis, so "mvs1-DSN1 (alias)" gives "dsn1". A node path without a hyphen
             // yields no automatic match.
             if ((position = fqdn.indexOf("-")) != -1) {
                subsystem = fqdn.substring(position + 1).trim().toLowerCase();
                // Handle an alias if subsystem is part of host definition
                if ((position = subsystem.indexOf("(")) != -1) {
                   subsystem = subsystem.substring(0,position).trim();
                }
             }
             if ((subsystem != null) && (subsystem.length() > 0)) {
                Vector   systems = getEngine().getConfiguration().getS390Systems();
                Hashtable system = null;
                String   ssidEntry,
                         locationEntry;

                // Try to match the subsystem name
                if (systems != null) {
                    for( Enumeration e = systems.elements(); e.hasMoreElements(); ) {
                       ssidEntry = (String)((Hashtable)e.nextElement()).get("name");
                       // Names are compared without regard to case, but the ssid keeps the entry's
                       // own case and is only trimmed.
                       if ((ssidEntry != null) && ((ssidEntry = ssidEntry.trim()).toLowerCase().equals(subsystem))) {
                          ssid = ssidEntry;
                          Plugin.log("Plugin - Found " + ssid + " as subsystem name");
                          break;
                       }
                    }

                    // Try to match the location name
                    if (ssid == null) {
                       for( Enumeration e = systems.elements(); e.hasMoreElements(); ) {
                          system = (Hashtable)e.nextElement();
                          ssidEntry = (String)system.get("name");
                          locationEntry = (String)system.get("location");
                          if ( (ssidEntry != null) && (locationEntry != null) ) {
                             if ((locationEntry = locationEntry.trim()).toLowerCase().equals(subsystem)) {
                                ssid = ssidEntry.trim();
                                Plugin.log("Plugin - Found " + ssid + " as name through ZOS location");
                                break;
                             }
                          }
                       }
                    }
                }
             }
          } catch( Throwable tb ) { Plugin.log("Plugin - Error resolving ZOS ssid",tb); }
       }
       if (ssid == null) {
          // performOperation stores assignments per node path under keys such as
          // UDBAssignment(srv1-db2inst1).
          String property = ((isUDB ? "UDB" : "S390") + "Assignment(" + fqdn + ")");
          String value    = getEngine().getConfiguration().getPluginProperty(property);
          Vector systems  = null;
          if (value != null) {
             Hashtable  system;
             String     systemname;

             DB2PEConfiguration config = getEngine().getConfiguration();
             Plugin.log( "Plugin - Repersisted the value " + value + " for the automatic match." );
             if (config != null) {
                systems = isUDB ? config.getUDBSystems() : config.getS390Systems();
                // A remembered value counts only if a system with exactly that trimmed name, case
                // included, is still configured. Assignments to systems no longer listed are
                // ignored.
                for( Enumeration e = systems.elements(); e.hasMoreElements(); ) {
                   systemname = (String)((Hashtable)e.nextElement()).get("name");
                   if ((systemname != null) && (systemname.trim().equals(value))) {
                      ssid = value;
                      break;
                   }
                }
             }
          } else {
             Plugin.log( "Plugin - No persisted value found" );
          }
       }
       return ssid;
    }


   /**
    * Returns the user of the current navigator frame.<br>
    * @return String user
    */
    private String getCurrentUser() {
       DB2System system = getCurrentSystem();
       String    ret    = null;

       // A blank user id is turned into null, so the engine gets either a trimmed id or none.
       if (system != null) {
          ret = system.getUserid();
          if (ret != null) {
             ret = ret.trim();
             if (ret.length() == 0) {
                ret = null;
             }
          }
       }
       return ret;
    }


   /**
    * Returns the password of the current navigator frame.<br>
    * @return String password
    */
    private  String getCurrentPassword() {
       DB2System system = getCurrentSystem();
       String    ret    = null;

       // Trimmed like the user id, so an all-blank password becomes null.
       if (system != null) {
          ret = system.getPassword();
          if (ret != null) {
             ret = ret.trim();
             if (ret.length() == 0) {
                ret = null;
             }
          }
       }
       return ret;
    }

   //-------------------------------------------------------------------------------------------------------------------
   // Logging methods
   //-------------------------------------------------------------------------------------------------------------------

   /**
    * Retrieves the "db2pe.plugin.trace" system property and, if defined, sets this as log file target
    * @return boolean true if log enabled
    */
   public static boolean isLogEnabled() {
      // The decision is made once, and later calls return the cached flag even if the property
      // changes.
      if (g_logEnabled == null) { // Startup phase
         try {
            g_logTarget = System.getProperty("db2pe.plugin.trace");
            if (g_logTarget != null) {
               File file = new File(g_logTarget);
               // Logging is enabled when the target is not a directory and either does not exist
               // yet or is writable.
               if ((!file.isDirectory()) && ((!file.exists()) || (file.canWrite()))) {
                  // The flag must be set before the banner lines, because log calls isLogEnabled
                  // and would otherwise enter this startup branch again.
                  g_logEnabled = new Boolean(true);
                  Plugin.log( "----------------------------------------------------------------------------------------" );
                  Plugin.log( "Logging started at " + new Date().toString() );
                  Plugin.log( "----------------------------------------------------------------------------------------" );
               }
            }
         } catch(Throwable ignored) { ignored.printStackTrace(); }
         // Any other outcome, including a missing property or a caught error, settles the flag to
         // false.
         if (g_logEnabled == null) {
            g_logEnabled = new Boolean(false);
         }
      }
      return g_logEnabled.booleanValue();
   }


   /**
    * Logs the given message.<br>
    * @param msg String
    */
   public static synchronized void log( String msg ) {
      if ((Plugin.isLogEnabled() == true) && (msg != null)) {
         try {
            SimpleDateFormat format  = new SimpleDateFormat("[HH.mm.ss.SSS] ");
            PrintWriter      writer = new PrintWriter(new FileWriter(g_logTarget,true));
            writer.println( format.format(new Date()) + msg);
            writer.close();
         } catch (Throwable ignored) { }
      }
   }


   /**
    * Logs the given message.<br>
    * @param msg String
    * @param t   Throwable
    */
   public static void log(String msg, Throwable t) {
      if (Plugin.isLogEnabled()) {
         if (msg != null) {
            Plugin.log(msg);
         }
         if (t != null) {
            StringWriter   writer  = new StringWriter();
            boolean        first   = true;
            t.printStackTrace(new PrintWriter(writer));
            // The stack trace is split at newlines, and each line is trimmed and logged on its
            // own. Every line after the first gets the prefix "--> ".
            StringTokenizer tokens = new StringTokenizer(writer.getBuffer().toString(),"\n");
            while(tokens.hasMoreTokens()) {
               Plugin.log( (first ? "" : "--> ") + tokens.nextToken().trim());
               first = false;
            }
         }
      }
   }

}

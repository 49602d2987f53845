package com.installshield.extras.product;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;
import com.installshield.util.FileUtils;
import com.installshield.util.ProcessExec;
import com.installshield.util.ProcessExecException;
import com.installshield.util.ProcessOutputHandler;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This bean creates a symbolic link to a file or directory on disk.
 * The equivalent unix command is ln -sf TARGET LINK
 */

public class UnixSymbolicLink extends ProductAction {

    /**
     * Target of the symbolic link: ln TARGET
     */
    private String target = "";

  /**
   * Name of the symbolic link: ln TARGET linkName
   */

    private String linkName = "";

  /**
   * Method called during the installation process
   */

  public void install(ProductActionSupport productSupport) throws ProductException {

      // this method returns on Windows
      if(System.getProperty("os.name").startsWith("Windows"))
        return;

      // Both fields are overwritten with their resolved values, so any variables in them are
      // replaced the first time this runs.
      target = resolveString(target);
      linkName = resolveString(linkName);

      // If LinkName is made without absolute path, it starts at the Parent Component Root
      if (!FileUtils.isAbsolute(linkName))
            linkName = FileUtils.appendSeparator(getParentComponent().getAbsoluteInstallLocation()) + linkName;

      // On any failure a ProductException with code 601 is thrown, so an unfinished link makes the
      // install step fail.
      try {
          // Initialize the file service
          FileService fs = (FileService)getService("fileService");
          String lnCmd = null;

          // Prepare for the ProcessExec as arguments to the ln command
          // see ln syntax
          String[] parms = new String[3];
          // -s makes a symbolic link and -f replaces an existing file at linkName, so running
          // install again does not fail.
          parms[0] = "-sf";
          parms[1] = target;
          parms[2] = linkName;

          // Determine the location of the ln command
          if(fs.fileExists("/bin/ln") )
               lnCmd = "/bin/ln";
          else if (fs.fileExists("/usr/bin/ln") )
               lnCmd = "/usr/bin/ln";
          else {
               // Only /bin and /usr/bin are searched; PATH is not used.
               throw new ProductException(601,"err","Symbolic Link " + linkName + " was not created because the ln command was not found.");
          }

          // Prepare to run the unix command.
          logEvent(this, "dbg", "Running Symbolic Link Command: " + lnCmd);
          // The arguments go in as an array, so a target or link name with spaces stays one
          // argument.
          ProcessExec process = new ProcessExec(lnCmd, parms);
          // Only stderr is logged, as warnings; a failing ln exit status does not throw an error
          // here.
          process.setProcessOutputHandler(new LnHandleOutput());

          // Execute the unix command.
          try {
              process.executeProcess();
          }
          catch(ProcessExecException e) {
              throw new ProductException(601, "err","Could not exec ln process");
          }

      } catch(ServiceException e) {
               throw new ProductException(601, "err","Could not instantiate the FileService");
      }
  }

    /**
     * Delete the link when the product is uninstalled.
     * If the link does not exist nothing is deleted.
     */

  public void uninstall(ProductActionSupport productSupport) throws ProductException {

      // this method returns on Windows
      if(System.getProperty("os.name").startsWith("Windows"))
        return;
      // A relative link name is resolved against the parent component's install location, the same
      // way install does it, so the same path is deleted.
      linkName = resolveString(linkName);

      try {
          FileService fs = (FileService)getService("fileService");

          // If LinkName is made without absolute path, it starts at the Parent Component Root
          if (!FileUtils.isAbsolute(linkName))
            linkName = FileUtils.appendSeparator(getParentComponent().getAbsoluteInstallLocation()) + linkName;

         // A missing link is not an error during uninstall.
         if( fs.fileExists(linkName) )
            fs.deleteFile(linkName);

       } catch(ServiceException e) {
            throw new ProductException(601, "err","Could not delete " + linkName);
       }
  }

  // The inner class handles the output for the ln command.  The output
  // is sent to the log file.

  class LnHandleOutput implements ProcessOutputHandler {

       /**
        * Standard output is ignored.
        */
       public void processOutputData(InputStream in) {
       }

       public void processErrorData(InputStream err) {
            try {
                 InputStreamReader reader = new InputStreamReader(err);
                 String s;
                 BufferedReader bufReader = new BufferedReader(reader);
                 while ((s = bufReader.readLine()) != null) {
                        // Each stderr line becomes a separate warning in the log.
                        logEvent(this, "wrn", s);
                 }
            } catch (IOException e1) {
                 logEvent(this, "err", "Reading of ln output failed");
            }
       }
  }

  /**
   * Ensure that the two required items are specified before build proceeds.
   */
  public void build(ProductBuilderSupport pbs) {
    // Either empty field cancels the build, and both are checked so that both errors get reported.
    if(linkName.equals("")) {
        pbs.logEvent(this, "err", "Link Name field can not be null");
        pbs.setBuildCanceled(true);
    }
    if(target.equals("")) {
        pbs.logEvent(this, "err", "Target field can not be null");
        pbs.setBuildCanceled(true);
    }

    // Make sure that the inner class is present in the product tree.
    try {
        // The inner handler class is loaded only at run time, so it has to be packed into the
        // product explicitly or the install step would not find it.
        pbs.putClass(this.getClass().getPackage().getName()+".UnixSymbolicLink$LnHandleOutput");
    } catch(IOException e1) {
        pbs.logEvent(this,"err","LnHandlerOutput Inner class could not be found");
        pbs.setBuildCanceled(true);
    }

    // Require the file service
    pbs.putRequiredService("fileService");
  }

  /**
   * @return String
   */
  public String getTarget() {
    return target;
  }

  /**
   * Sets the target.
   * @param t The target to set
   */
  public void setTarget(String t) {
    target = t;
  }

  /**
   * Returns the name of the link.
   * @return String
   */
  public String getLinkName() {
    return linkName;
  }

  /**
   * Sets the linkName.
   * @param linkName The linkName to set
   */
  public void setLinkName(String linkName) {
    this.linkName = linkName;
  }

}

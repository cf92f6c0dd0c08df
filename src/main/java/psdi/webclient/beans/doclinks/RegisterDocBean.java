package psdi.webclient.beans.doclinks;

import com.ibm.tivoli.maximo.oslc.OslcUtils;
import com.ibm.tivoli.maximo.oslc.provider.AttachmentStorage;
import com.ibm.tivoli.maximo.oslc.provider.OslcAttachmentHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import psdi.app.doclink.DoclinkServiceRemote;
import psdi.iface.mic.MicUtil;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.mbo.Translate;
import psdi.server.MXServer;
import psdi.util.HTML;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.MXSession;
import psdi.util.MXSystemException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.UploadFile;
import psdi.webclient.system.runtime.WebClientRuntime;

/**
 * Supports Registering a Document Filter (Internet, File, DMS) and creation 
 *of a new doclink/attachment.
 */
public class RegisterDocBean extends DataBean
{
	String ownername = "";

	static {
		// white list of the file extensions allowed for attachments
		Set<String> allowedExtsSet = null;
		String[] allowedExts = null;
		try {			
			String allowedExtentions = MXServer.getMXServer().getProperty("mxe.doclink.doctypes.allowedFileExtensions");
			if (allowedExtentions != null){			
				if(allowedExtentions.trim().length() > 0 && allowedExtentions.indexOf(',') > 0){					
					allowedExts = allowedExtentions.split(",");					
				} else {
					allowedExts = new String[]{allowedExtentions};
				}
				allowedExtsSet = new HashSet<String>();
				for(String s : allowedExts){					
					allowedExtsSet.add(s.toLowerCase());
				}
			}
			AttachmentStorage.setAllowedExtsSet(allowedExtsSet);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * When initializing the bean, validate that adding to its MboSet is allowed.
     */
    @Override
    public void initialize() throws MXException, RemoteException
    {
        try {
            getMboSet().checkMethodAccess("add"); 
        } catch (MXException e) {
            clientSession.showMessageBox(clientSession.getCurrentEvent(), e);
            app.popPage(app.getCurrentPage(), true);
            throw e;
        }
        super.initialize();
		MboRemote owner;
		owner = getMboSetRemote().getOwner();		
		if (owner != null) {
			ownername = owner.getName();  
			owner.getMboSet("DOCLINKS");
		}
        //Insert a new Doclinks record.
        insert();
    }

    /**
     * New DocLink record - set the application and the default document type.
     * @exception     MXException     checked business layer exception
     * @exception     RemoteException (most likely) communications failure
     */
    @Override
    public synchronized void insert() throws MXException, RemoteException
    {
        MboSetRemote list = null;
        MboRemote mbo = null;
        super.insert();
        setValue("APP", app.getId().toUpperCase());

        if ((list = getList("doctype")) != null &&
        	(mbo = list.getMbo(0)) != null)
            setValue("doctype", mbo.getString("doctype"));
    }
    
    /**
     * Attempt to add a new doclink.
     */
    @Override
    public int execute() throws MXException, RemoteException
    {
    	 try {
    		SqlFormat sqlf = new SqlFormat(getMbo().getUserInfo(), "app = :1");
    		sqlf.setObject(1, "MAXAPPS", "APP",
    				app.getId());
    		MboSetRemote mboSet = getMbo().getMboSet("$MAXAPP", "MAXAPPS", sqlf.format());
    		String originalAppName = mboSet.getMbo(0).getString("originalapp");
    		Translate translator = MXServer.getMXServer().getMaximoDD().getTranslator();
			String urltype = translator.toInternalString("URLTYPE", getString("urltype"));
			String absFileName = "";
			String fullFileName = "";
			String fileName = "";
			if (urltype.equals("FILE")) 
		    {
				UploadFile uploadFile = (UploadFile)app.get("doclinkfile");
				AttachmentStorage docStore = this.getCustomStorage();
				boolean isPrintthrulink = true;
				MXSession mxs = clientSession.getMXSession();
				String localeYes = MXFormat.getDisplayYesValue(mxs.getLocale());
				isPrintthrulink = getString("printthrulink").equals(localeYes) || getString("printthrulinkdflt").equals(localeYes); 

				// No custom storage, or no file to store: use the default attachment storage.
				if(docStore == null || uploadFile == null){												    					
										    					                                      
						String filePromptText = WebClientRuntime.getWebClientSystemProperty("mxe.doclink.usefileprompt","0");
						boolean useFilePrompt = filePromptText.equals("1");
						
	
						  // we are just registering the url, not uploading the contents.
						  if (!getBoolean("upload") && !useFilePrompt) {
							if (getString("urlname").length() == 0)
								return 1;
							fullFileName = getString("urlname");//urlname is the one from Registry Page
							fullFileName = fullFileName.substring(0, 1).toUpperCase() +
							fullFileName.substring(1);
							//get the file name from urlname
							fileName = fullFileName.substring(fullFileName.lastIndexOf(File.separator) + 1);
			                 absFileName = "." + File.separator + fullFileName.substring(Math.max(fullFileName.lastIndexOf('/'), fullFileName.lastIndexOf('\\')) + 1);
			               //strip any remaining path in either separator style
			                int separatorIndex = fileName.lastIndexOf("\\");
			                int slashIndex = fileName.lastIndexOf("/");
			                if (slashIndex > separatorIndex) separatorIndex = slashIndex;
			                fileName = fileName.substring(separatorIndex+1).toLowerCase();
			                
			               validateFileName(fileName);			                
							
						  } else if (uploadFile == null) {
							// if there is no uploadFile and no urlname, just return.
							if (getString("urlname").length() == 0)
								return 1;
							//or just registering urlname
							fullFileName = getString("urlname");
							fullFileName = fullFileName.substring(0, 1).toUpperCase() +
							fullFileName.substring(1);
							
							fileName = fullFileName.substring(fullFileName.lastIndexOf(File.separator) + 1);
							absFileName = "." + File.separator + fullFileName.substring(Math.max(fullFileName.lastIndexOf('/'), fullFileName.lastIndexOf('\\')) + 1);
							validateFileName(fileName);
						  } else {
							absFileName = uploadFile.getAbsoluteFileName();
							fullFileName = uploadFile.getFullFileName();
							fileName = uploadFile.getFileName();
			                validateFileName(fileName);
			                
			                if (getBoolean("upload")) // must upload to the server
		                    {
		                        DoclinkServiceRemote doclinkService = 
		                           (DoclinkServiceRemote) mxs.getMXServerRemote().lookup("DOCLINK");
		
		                        String dirName = doclinkService.getDefaultFilePath(getString("doctype"), mxs.getUserInfo());
		                        //fall back to the system property, then to a default directory
		                        
		                        if(WebClientRuntime.isNull(dirName))
		                    	    dirName = MXServer.getMXServer().getProperty( "mxe.doclink.doctypes.defpath" );
		                        
		                        if (WebClientRuntime.isNull(dirName))
		                            dirName = File.separator + "DOCLINKS" + File.separator + "default";                        		                

		                        try {
		                        	uploadFile.setDirectoryName(dirName);
		                        	uploadFile.writeToDisk();
		                        	absFileName = uploadFile.getAbsoluteFileName();
		                        	if (!WebClientRuntime.isNull(absFileName))
		                        		uploadFile.save();
		                        } catch (IOException e) {
		                            e.printStackTrace();
		                            throw new MXSystemException("system", "io", e);
		                        }

		                    }
						  }
			                
							String fileExtension = ""; 
							String allowedExtentions = MXServer.getMXServer()
							.getProperty("mxe.doclink.doctypes.allowedFileExtensions");
							
	
							String[] allowedExts = allowedExtentions == null ? new String[0] : allowedExtentions.split(",");
							// determine if a valid file or not in terms of extension before saving (no list allows every one)
							boolean isAllowedtype = allowedExtentions == null;
							if (fileName.lastIndexOf(".") != -1)
								fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
								
							for (int i = 0; i < allowedExts.length; i++) {
								if (allowedExts[i].equalsIgnoreCase(fileExtension)) {
									isAllowedtype = true;
									break;
								}
	
							}
							
							if (!isAllowedtype && !fileName.equals("unknown")){
								if (uploadFile != null)
									uploadFile.deleteFileOnDisk(); //the file should not be stored at all.
							    Object[] param = {fileExtension, allowedExtentions};
					            throw new MXApplicationException("doclink", "errordoclinkinvalidextension", param);
							}	
							
							validatePrintThruLink(originalAppName, isPrintthrulink, isAllowedtype, fileName, fileExtension);
							
	
						  
				} else { // invoke custom attachment storage. Maximo default storage should not be used any more
					fullFileName = uploadFile.getFileName();
					validateFileName(fullFileName);
					absFileName = docStore.getAttachmentQualifiedName(getMbo(0), fullFileName.replaceAll("\\s", ""));
					fullFileName = absFileName;
					String fileExtension = ""; 							
			       //the extension of the qualified attachment name
			          
					if (fullFileName.lastIndexOf(".") != -1)						
						fileExtension = fullFileName.substring(fullFileName.lastIndexOf(".") + 1).toLowerCase();
					
					if (!AttachmentStorage.isAllowedType(fileExtension)) {
						Object[] param = {fileExtension, MXServer.getMXServer()
								.getProperty("mxe.doclink.doctypes.allowedFileExtensions")};
						throw new MXApplicationException("doclink", "errordoclinkinvalidextension", param);
					}
					
					validatePrintThruLink(originalAppName, isPrintthrulink, AttachmentStorage.isAllowedType(fileExtension), fileName,
							fileExtension);
					ByteArrayOutputStream fileOutput = uploadFile.getFileOutputStream();
					docStore.createAttachment(absFileName, fileOutput.toByteArray(), OslcAttachmentHandler.getContentTypeFrom(getMbo(0)) );
				}
				
				   setValue("urlname", fullFileName);
				   setValue("newurlname",absFileName);
				  
		        //Remove the stored UploadFile object.
		        app.remove("doclinkfile");
		        
		    } else if (urltype.equals("WWW"))
		    {
		    	setValue("urlname", HTML.sanitize(getString("urlname")));
		    }
		    else if (urltype.equals("DMS"))
		    {
		    }
			if(originalAppName.equalsIgnoreCase("CREATESR") || app.getId().equalsIgnoreCase("CREATESR")){
	       		DataBean tableBean = app.getDataBean("attachments");
	       		tableBean.refreshTable();
	       	}
			return 1;
		}
		catch (MXException e) {
         throw e;
	     }
    }
    
    private boolean validatePrintThruLink(String originalAppName, boolean isPrintthrulink, boolean isAllowedtype, String fileName,
			String fileExtension) throws MXException {
		boolean doclinksTableOnMainPage = false;
		String appname = app.getId();
		if(appname.equalsIgnoreCase("createsr") || originalAppName.equalsIgnoreCase("createsr") 
			|| appname.equalsIgnoreCase("viewsr") || originalAppName.equalsIgnoreCase("viewsr")
			|| ownername.equalsIgnoreCase("commlog")){
			doclinksTableOnMainPage = true;
			
		}
		if(isPrintthrulink && !fileName.equals("unknown")){
			isAllowedtype = true;
			//since attachments is always printable from main application, need a separate check here
			if(!AttachmentStorage.isPrintable(fileExtension) && !doclinksTableOnMainPage){
		    	   isAllowedtype = false;  
		       }
			
			
		} 
		if (!isAllowedtype && !doclinksTableOnMainPage) {
			throw new MXApplicationException("doclink", "errorprintthrulink");
		}
		return isAllowedtype;
	}
    
    
	// method getCustomStorage()
	//
    // return the configured custom AttachmentStorage, or null
    protected AttachmentStorage getCustomStorage() {
    	// get the custom class name from the properties
    	String attachmentStore = MicUtil.getProperty("mxe.attachmentstorage");

    	// null means user wants to use Maximo default storage
    	if (attachmentStore == null || attachmentStore.isEmpty()) {
			return null;
		}
		
		try {
			return (AttachmentStorage) Class.forName(attachmentStore).newInstance();

		} catch (IllegalAccessException | InstantiationException | ClassNotFoundException e) {
			OslcUtils.getLogger().error(e.getMessage(), e);
		}
		return null;
	}
    
    private void validateFileName(String fileName) throws MXApplicationException {
            	
        String invalidCharacters = null;
        String [] invalidChars = null;
        String invalidLeadingCharacters = null;
        String [] invalidLeadingChars = null;
        InputStream invalidfilename = null;
        
        if (fileName.indexOf('\u0000') != -1) {
			Object[] params = { new String(new char[] { '\u0000' }) };
			throw new MXApplicationException("doclink", "errorattachdocinvalidchars", params);
		}
        
        try
    		{
        		invalidfilename = getClass().getResourceAsStream("/invalidAttachmentFilename.properties");
        		Properties invalidcharProp = new Properties();
        		invalidcharProp.load(invalidfilename);   
        				        			
        		invalidCharacters = invalidcharProp.getProperty("mxe.doclink.filename.invalidCharacters");
        	
        		//support invalid leading characters
        		invalidLeadingCharacters = invalidcharProp.getProperty("mxe.doclink.filename.invalidLeadingCharacters");
		
    		}catch(Exception e)
    		{
    			System.out.println("++++ File invalidAttachmentFilename.properties doesn't exist ");
    			e.printStackTrace();
    		}finally
    		{
    			if (invalidfilename != null) try { invalidfilename.close(); } catch (Exception e) {e.printStackTrace();}               		
    		}
    		
		
		if(invalidCharacters != null){
			invalidChars = invalidCharacters.split(",");
			for (int i = 0; i < invalidChars.length; i++) {
				if (fileName.indexOf(invalidChars[i].trim()) != -1){
					Object[] params = { invalidChars[i] };
					System.out.println(">>>>>>" + fileName);
		            throw new MXApplicationException("doclink", "errorattachdocinvalidchars", params);						
				}
			}
		}
				
		if(invalidLeadingCharacters != null) {
				invalidLeadingChars = invalidLeadingCharacters.split(",");
				for (int i = 0; i < invalidLeadingChars.length; i++) {
					if (fileName.startsWith(invalidLeadingChars[i].trim())) {
						Object[] params = { invalidLeadingChars[i] };
					throw new MXApplicationException("doclink",
							"errordoclinkinvalidleadingchars", params);
				}
			}
		}
    }
    
	/**
	 * Cancel the operation. An empty record should be deleted. 
	 * For SR doclinks, the existing doclink should not be re-saved in
	 * case the user has deleted it on the registry popup.
	 */
	@Override
	public int cancelDialog() throws MXException, RemoteException
	{
        if (!(app.getId().equalsIgnoreCase("CREATESR") || app.getId().equalsIgnoreCase("SRMSSCTR") || ownername.equalsIgnoreCase("COMMLOG")))
		{
			// Reset to abandon any changes
			getMboSet().reset();
			try {
				validate();	// If we have no required values on any doclinks, then this will fail
				//Let it accept the changes if there are no required values in the doclinks.
			} catch (MXException e) {
				// Remove the current empty record, if any (no access check).	
				mboSetRemote.deleteAndRemove(getMbo(), Mbo.NOACCESSCHECK);
			}
		}
		else
		{
			// Remove the current empty record (no access check).	
			mboSetRemote.deleteAndRemove(getMbo(), Mbo.NOACCESSCHECK);
		}
		return 1;			
	}
}

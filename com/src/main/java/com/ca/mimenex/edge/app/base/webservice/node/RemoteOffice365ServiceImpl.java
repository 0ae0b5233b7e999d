/*
 * Runs an external data-protect tool from the install's BIN\Office365 folder as a child process
 * and parses the XML it writes to standard output with a SAX handler. It passes the job type, the
 * admin user name and the password as command-line arguments. Both methods follow the same path:
 * build the command, start the process, parse its output with external entities turned off,
 * destroy the process, then turn any message the handler collected into a fault. Validation
 * succeeds only when no message was collected, and the mailbox call returns the list the handler
 * accumulated.
 */
package com.ca.mimenex.edge.app.base.webservice.node;

import com.mimenex.edge.app.office365.webservice.impl.Office365MailboxResultSaxParseService;
import com.ca.arcflash.webservice.data.backup.extend.Mailbox;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceErrorCode;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFaultBean;
import com.ca.mimenex.edge.app.base.util.CommonUtil;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

public class RemoteOffice365ServiceImpl implements IRemoteOffice365Service {
    private static final Logger logger = Logger.getLogger( RemoteOffice365ServiceImpl.class);
    
    @Override
    public boolean validateOffice365Node(String userName, String password) throws EdgeServiceFault {
        String[] command = new String[] {
            CommonUtil.BaseEdgeInstallPath + "BIN\\Office365\\Mimenex.Office365.Exchange.DataProtect.Tool.exe",
            "-JobType:ValidateUser", "-AdminUserName:" + userName, "-AdminPassword:" + password };
            Process pro = null;
            SAXParserFactory factory = SAXParserFactory.newInstance();
            Office365MailboxResultSaxParseService handler = null;
			try {
			    // Parsing reads the process output as it is produced, so the call blocks until the
			    // tool closes its output or the parser fails.
			    pro = Runtime.getRuntime().exec(command);
                // do not resolve external entities in the tool output
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                SAXParser parser = factory.newSAXParser();
                handler = new Office365MailboxResultSaxParseService();
                // No charset is given, so the output is decoded with the platform default charset,
                // unlike the mailbox call, which declares UTF-8.
                Reader isr = new InputStreamReader(pro.getInputStream());
                InputSource is = new InputSource();
                is.setCharacterStream(isr);
                parser.parse(is, handler);
            }
			catch (Exception e) {
			    // Any failure, whether starting the tool, configuring the parser or parsing, is
			    // logged and replaced by a generic validation-failed fault, so the original
			    // exception appears only in the log.
			    logger.error("[RemoteOffice365ServiceImpl] validateOffice365ExchangeServer() office365 Exchange account validation  failed.", e);
                throw new EdgeServiceFault(new EdgeServiceFaultBean(EdgeServiceErrorCode.OFFICE365_EXCHANGE_SERVER_VALIDATE_FAIL));
                
            } 
            finally {
                // Runs whether parsing succeeded or failed, so the tool process is ended before
                // this method returns or throws.
                if (pro != null) {
                    pro.destroy();
                }
            }
            // Reaching here means parse completed, so handler is set; a non-null message is the
            // tool's error text, used both as the fault message and as its parameter.
            if(handler.getMessage() != null){
                throw new EdgeServiceFault(handler.getMessage(), new EdgeServiceFaultBean(EdgeServiceErrorCode.OFFICE365_EXCHANGE_SERVER_VALIDATE_FAIL, handler.getMessage()));
            }
    		
    		return true;
  
    }

    @Override
    public List<Mailbox> getMailboxesFromOffice365ExchangeServer(String userName, String password) throws EdgeServiceFault {
        String[] command = new String[] {
            CommonUtil.BaseEdgeInstallPath + "BIN\\Office365\\Mimenex.Office365.Exchange.DataProtect.Tool.exe",
            "-JobType:GetAllMailbox", "-AdminUserName:" + userName, "-AdminPassword:" + password };
           Process pro = null;
           SAXParserFactory factory = SAXParserFactory.newInstance();
           Office365MailboxResultSaxParseService handler = null;
		try {
			logger.debug("[Office365ServiceImpl] getMailboxesFromOffice365ExchangeServer(): begin to get mailBoxes.");
			pro = Runtime.getRuntime().exec(command);
			// do not resolve external entities in the tool output
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			handler = new Office365MailboxResultSaxParseService();
			InputSource is = new InputSource();
			// Declares UTF-8 on the raw byte stream so the tool's output is decoded as UTF-8
			// rather than with the platform default.
			is.setEncoding("UTF-8");
			is.setByteStream(pro.getInputStream());
			parser.parse(is, handler);
		} catch (Exception e) {
		    logger.error("[RemoteOffice365ServiceImpl] getMailboxesFromOffice365ExchangeServer() get mailbox list failed.", e);
		    throw new EdgeServiceFault(new EdgeServiceFaultBean(EdgeServiceErrorCode.OFFICE365_EXCHANGE_GET_MAILBOX_FAIL));
			
		} finally {
			if (pro != null) {
				pro.destroy();
			}
		}
		
		if(handler.getMessage() != null){
		    throw new EdgeServiceFault(handler.getMessage(), new EdgeServiceFaultBean(EdgeServiceErrorCode.OFFICE365_EXCHANGE_GET_MAILBOX_FAIL, handler.getMessage()));
		}
    	// The list is built by the handler during parsing.
    	return handler.getMailboxes();
    }

}

/*
 * Lazily created singleton that schedules EOL dump syncs on the shared scheduled executor from
 * NCMExternalDbSyncUtil. syncWithDelay looks up the super admin user name and schedules an
 * immediate task. That task calls startSyncProcess with "localhost" and a non-scheduled flag.
 * startSyncProcess then schedules an NCMExternalDbSyncProcessTask for EOL_SQL_DUMP after 50 ms.
 * Both methods log errors instead of throwing.
 */
package com.adventnet.ncm.devicemgmt.eol;

import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.ncm.externaldb.externalDbSync.enums.NCMExternalDbModule;
import com.adventnet.ncm.externaldb.externalDbSync.sync.NCMExternalDbSyncProcessTask;
import com.adventnet.ncm.externaldb.externalDbSync.util.NCMExternalDbSyncUtil;
import com.adventnet.ncm.externaldb.modules.common.NCMExternalDbSyncAdditionalParams;
import com.adventnet.persistence.DataAccessException;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NCMEolManager {
        
        private static final Logger LOGGER = Logger.getLogger(NCMEolManager.class.getName());
     
        private static NCMEolManager instance = null;
        private NCMEolManager(){
        }
        /**
         * The outer check skips locking once the instance exists; the re-check under the class
         * lock means concurrent first callers that enter the lock create one instance.
         */
        static public NCMEolManager getInstance() {
                if (instance == null) {
                   synchronized (NCMEolManager.class) {
                        instance = (instance==null )?new NCMEolManager():instance;


                   }
                }         
                return instance;
        }
        
        /**
         * Synchronized, so concurrent callers build and schedule their tasks one at a time; it
         * returns once the task is scheduled, not when the sync finishes.
         */
        public synchronized void startSyncProcess(String userName, String ipAddress, Boolean isSchedule) {
        	try {
        		NCMExternalDbSyncAdditionalParams additionalParams = new NCMExternalDbSyncAdditionalParams();
        		additionalParams.setUserName(userName);
        		additionalParams.setRemoteAddress(ipAddress);
        		additionalParams.setIsSchedule(isSchedule);
			
        		NCMExternalDbSyncProcessTask startSyncWithStratus = new NCMExternalDbSyncProcessTask(NCMExternalDbModule.EOL_SQL_DUMP, additionalParams);
        		NCMExternalDbSyncUtil.getScheduledExecutor().schedule(startSyncWithStratus, 50, TimeUnit.MILLISECONDS);
        	} catch (Exception e) {
        		LOGGER.log(Level.SEVERE, "######### Error occured in EOL startSyncProcess !!! ", e);
        	}
        }
     
        public void syncWithDelay() {
        	try {
        		LOGGER.log(Level.SEVERE, "######### EOL Sync initiated !!! ");
        		// Only a DataAccessException from this lookup is caught here; when the lookup
        		// fails, no task is scheduled.
        		String userName = ITOMAAAUtil.getSuperAdminUserName();
        		NCMExternalDbSyncUtil.getScheduledExecutor().schedule(() -> {
        			// Uses getInstance() rather than this, so the call goes through the singleton
        			// and its synchronized method.
        			getInstance().startSyncProcess(userName, "localhost", false);
        		}, 0, TimeUnit.MILLISECONDS);
        	} catch (DataAccessException e) {
        		LOGGER.log(Level.SEVERE, "######### Error occured in EOL syncWithDelay !!! ",e);
        	}
        }
}

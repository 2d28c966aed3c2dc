package com.adobe.libs.services.blueheron;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.adobe.libs.buildingblocks.utils.BBUtils;
import com.adobe.libs.services.auth.SVServicesAccount;
import com.adobe.libs.services.content.SVContext;
import com.adobe.libs.services.utils.SVConstants;
import com.adobe.libs.services.utils.SVUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * <h1>SVBlueHeronConnectorAccountManager</h1>
 * This class maintains a singleton for handling list of
 * connector accounts. Primary usage includes addition,
 * deletion, update to the list
 * Two types of connector accounts are supported:
 * 1. Default Account which is part of the cloud acount.
 * 2. The externally linked accounts using web auth.
 */
public class SVBlueHeronConnectorAccountManager
{
    /**
     * Lazily created singleton; getInstance is the only place it is assigned.
     */
    private static SVBlueHeronConnectorAccountManager sBlueHeronConnectorAccountManager = null;
    public static final String BROADCAST_BLUEHERON_CONNECTOR_ACCOUNT_ADDED = "com.adobe.libs.services.blueheron.SVBlueHeronConnectorAccountManager.connectorAccountAdded";
    public static final String BROADCAST_BLUEHERON_CONNECTOR_ACCOUNT_REMOVED = "com.adobe.libs.services.blueheron.SVBlueHeronConnectorAccountManager.connectorAccountRemoved";
    // blue heron connector accounts list
    private ArrayList<SVBlueHeronConnectorAccount> mBlueHeronConnectorAccountList = new ArrayList<SVBlueHeronConnectorAccount>();
    // acrobat.com type account
    private SVBlueHeronConnectorAccount mAcrobatDotComAccount = null;
    // working copy of the cached ID set for the editor currently being filled
    private SharedPreferences.Editor mConnectorAccountIdsEditor = null;
    private Set<String> mConnectorAccountIds = null;



    /**
     * Name of the preferences file that caches the accounts: one set of IDs plus three keys per
     * account, built by getKey.
     */
    private static final String CONNECTOR_ACCOUNTS_CACHE_SHARED_PREFERENCES = "com.adobe.libs.services.blueheron.SVBlueHeronConnectorAccountManager.connectorAccountsCache";


    private SVBlueHeronConnectorAccountManager()
    {
    }

    /**
     * Returns a singleton SVBlueHeronConnectorAccount manager instance
     */
    public synchronized static SVBlueHeronConnectorAccountManager getInstance()
    {
        // Creation is guarded by the class lock, so only one instance is made. The list and the
        // Acrobat.com field are not guarded by any lock.
        if (sBlueHeronConnectorAccountManager == null)
        {
            sBlueHeronConnectorAccountManager = new SVBlueHeronConnectorAccountManager();

        }
        return sBlueHeronConnectorAccountManager;
    }

    /**
     * Gets Acrobate.com account for the logged in user
     *
     * @return {@link SVBlueHeronConnectorAccount} for the logged in user
     */
    public SVBlueHeronConnectorAccount getAcrobatDotComAccount()
    {
        // Built on first use with a null connector account ID. loadConnectorAccountsListFromCache
        // builds it with the Acrobat.com root folder ID instead.
        if (mAcrobatDotComAccount == null)
        {
            mAcrobatDotComAccount = new SVBlueHeronConnectorAccount(
                    SVServicesAccount.getInstance().getAcrobatDotComName(),
                    null, //connectorAccountID is null for Acrobat.com Account
                    SVServicesAccount.getInstance().getAcrobatDotComLabel(),
                    true);
        }

        return mAcrobatDotComAccount;
    }
    /**
     * Resets the root folder ID of the Acrobat.com account
     */
    public void resetAcrobatDotComAccountOnSignOut()
    {
        if(mAcrobatDotComAccount != null)
        {
            // Only the root folder ID is cleared. Name and label stay, and the same object is
            // returned after the next sign-in.
            mAcrobatDotComAccount.setRootFolderID(null);
        }
    }

    /**
     * Updates Acrobate.com account for the logged in user
     * @param acrobatDotComAccount
     *
     */
    public void updateAcrobatDotComAccount(SVBlueHeronConnectorAccount acrobatDotComAccount)
    {
        // could have multiple calls to get/update the acrobat.com account
        // for the logged in user. we need to update only when there is a
        // change to the connector object
        if (mAcrobatDotComAccount == null)
        {
            mAcrobatDotComAccount = acrobatDotComAccount; // first time
        }
        else
        {
            // When the two are equal, the existing instance is kept and the passed one is dropped.
            if (! mAcrobatDotComAccount.equals(acrobatDotComAccount))
            {
                mAcrobatDotComAccount = acrobatDotComAccount; // only update if there had been change in the values
            }
        }
    }

    // single connector account add
    private void addConnectorAccount(SVBlueHeronConnectorAccount connectorAccount, SharedPreferences.Editor editor)
    {
        // An account failing the check is not listed, cached or broadcast. Because it stays out of
        // the list, every later update tries it again.
        if ( isValidConnectorAccount(connectorAccount))
        {
            mBlueHeronConnectorAccountList.add(connectorAccount);
            addConnectorAccountToCache(connectorAccount, editor);

            // The broadcast is sent before the caller applies the editor, so a receiver may read
            // the preferences file before this account is written.
            Intent addConnectorAccountBroadCast = new Intent(BROADCAST_BLUEHERON_CONNECTOR_ACCOUNT_ADDED);
            addConnectorAccountBroadCast.putExtra("connector_account_id", connectorAccount.getConnectorAccountID());
            LocalBroadcastManager.getInstance(SVContext.getInstance().getAppContext()).sendBroadcast(addConnectorAccountBroadCast);
        }
    }

    // single connector account delete
    private void removeConnectorAccount(SVBlueHeronConnectorAccount connectorAccount, SharedPreferences.Editor editor)
    {
        // Matching uses equals. The broadcast is sent even when the account was not in the list.
        mBlueHeronConnectorAccountList.remove(connectorAccount);
        removeConnectorAccountFromCache(connectorAccount, editor);
        Intent removeConnectorAccountBroadCast = new Intent(BROADCAST_BLUEHERON_CONNECTOR_ACCOUNT_REMOVED);
        removeConnectorAccountBroadCast.putExtra("connector_account_id", connectorAccount.getConnectorAccountID());
        LocalBroadcastManager.getInstance(SVContext.getInstance().getAppContext()).sendBroadcast(removeConnectorAccountBroadCast);
    }

    /**
     * Updates the list of connectors with a new list.
     * Note: accounts not in the passed list are removed
     * and accounts new in the passed list are added
     *
     * @param connectorAccounts List of connector accounts
     * @return void
     *
     */
    public void updateConnectorAccountsWithList(ArrayList<SVBlueHeronConnectorAccount> connectorAccounts)
    {
        // One editor is shared by every add and remove below and committed once by the apply at
        // the end.
        SharedPreferences sharedPref = SVContext.getInstance().getAppContext().getSharedPreferences(CONNECTOR_ACCOUNTS_CACHE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        //Remove entries not present. Add new elements into global connector accounts list
        ArrayList<SVBlueHeronConnectorAccount> listToRemove= new ArrayList<SVBlueHeronConnectorAccount>();
        // Accounts to drop are collected first. Removing inside a for-each over the same list
        // would throw ConcurrentModificationException.
        for (SVBlueHeronConnectorAccount connectorAccount : mBlueHeronConnectorAccountList)
        {
            if(!connectorAccounts.contains(connectorAccount))
            {
                //Add connector account to be removed
                listToRemove.add(connectorAccount);
            }
        }
        for (SVBlueHeronConnectorAccount connectorAccount : listToRemove)
        {
            removeConnectorAccount(connectorAccount,editor);
        }

        // Removals run before adds, and membership is decided by equals. Example: list [A, B] and
        // passed [B, C] gives [B, C], with C only if it passes isValidConnectorAccount.
        for (SVBlueHeronConnectorAccount connectorAccount : connectorAccounts)
        {
            if(!mBlueHeronConnectorAccountList.contains(connectorAccount))
            {
                //Add connector account into global list
                addConnectorAccount(connectorAccount,editor);
            }

        }

        // apply writes in the background; the in-memory list is already updated.
        editor.apply();
    }

    /**
     * Get the connector account list with a particular name,
     * there could be multiple cases of same name
     *
     * @param name name of the connector
     * @return list of connector accounts with the name
     *
     */
    public ArrayList<SVBlueHeronConnectorAccount> getBlueHeronConnectorAccountsWithName(String name)
    {
        ArrayList<SVBlueHeronConnectorAccount> connectorsWithName = new ArrayList<SVBlueHeronConnectorAccount>();
        // The Acrobat.com name yields only the single Acrobat.com account, never list entries that
        // share the name.
        if (BBUtils.compareStrings(name,SVServicesAccount.getInstance().getAcrobatDotComName()))
        {
            connectorsWithName.add(getInstance().getAcrobatDotComAccount());
        }
        else
        {
            for (SVBlueHeronConnectorAccount connectorAccount : mBlueHeronConnectorAccountList)
            {
                // Every listed account must have a non-null name.
                if (connectorAccount.getName().equals(name))
                    connectorsWithName.add(connectorAccount);
            }
        }
        return connectorsWithName;
    }

    /**
     * Gets connector account with a particular ID. If the ID is
     * null, this means the Acrobat.com type account of the
     * logged in user
     *
     * @param connectorAccountID  ID of the connector
     * @return {@link SVBlueHeronConnectorAccount} with ID
     *
     */
    public SVBlueHeronConnectorAccount getBlueHeronConnectorAccountWithID(String connectorAccountID)
    {
        SVBlueHeronConnectorAccount connectorWithID = null;
        // a connector ID of null means the account associated with acrobat.com
        if ((connectorAccountID == null) || (BBUtils.compareStrings(connectorAccountID,SVServicesAccount.getInstance().getAcrobatDotComRootFolderID())))
        {
            connectorWithID = getInstance().getAcrobatDotComAccount();
        }
        else
        {
            for (SVBlueHeronConnectorAccount connectorAccount : mBlueHeronConnectorAccountList)
            {
                // There is no break, so with duplicate IDs the last match wins. Listed accounts
                // must have non-null IDs.
                if (connectorAccount.getConnectorAccountID().equals(connectorAccountID))
                    connectorWithID = connectorAccount;
            }
        }

        // there could be cases when the connector account ID is specified but
        // （a）the connector got deleted from the cloud
        // （b）the connector was not initialized at all, in which case the
        //     the root folder ID for the connector is not known.
        // In this case, we assume the connector to be referring to the
        // acrobat.com account connector
        if (connectorWithID == null)
            connectorWithID = getInstance().getAcrobatDotComAccount();

        // Never null: an unknown ID falls back to the Acrobat.com account.
        return connectorWithID;
    }

    /**
     * Gets list of connector accounts
     *
     * @return a list of all the connector accounts
     *
     */
    public ArrayList<SVBlueHeronConnectorAccount> getBlueHeronConnectorAccountsList()
    {
        // This is the live list, not a copy. Changing it skips the cache and the broadcasts.
        return mBlueHeronConnectorAccountList;
    }

    /**
     * Clears all entries from the connector accounts list
     *
     * @return void
     *
     */
    public void clearConnectorAccountsList()
    {
        // Removes everything from memory and preferences without sending removal broadcasts. The
        // Acrobat.com account is untouched.
        mBlueHeronConnectorAccountList.clear();
        removeAllFromCache();
    }


    /**
     * Gets list of connector names
     *
     * @return a list of all the connector names
     *
     */
    public ArrayList<String> getBlueHeronConnectorsNameList()
    {
        ArrayList<String> connectorNames = new ArrayList<String>();

        // the first connector is always acrobat.com
        SVBlueHeronConnectorAccount acrobatDotComAccount = this.getAcrobatDotComAccount();
        // Names are unique and keep first-seen order, so a name shared by several accounts appears
        // once.
        connectorNames.add(acrobatDotComAccount.getName());

        // get all the other connectors
        for (SVBlueHeronConnectorAccount connectorAccount : mBlueHeronConnectorAccountList)
        {
            String accountName = connectorAccount.getName();
            if (!connectorNames.contains(accountName))
                connectorNames.add(accountName);
        }
        return connectorNames;
    }

    /**
     * verifies is the connector to be added is valid or not
     *
     * @param connectorAccount input connector
     * @return boolean to specify if the connector is valid
     *
     */
    private boolean isValidConnectorAccount(SVBlueHeronConnectorAccount connectorAccount)
    {
        // we do not support Services connector entities now
        boolean connectorIsManaged = connectorAccount.isManaged();

        // we do not support the non ccloud type connectors (like Google Apps etc)
        boolean canAddConnector = connectorIsManaged && ((connectorAccount.getName().equals("ccloud")) ||
                connectorAccount.getName().equals(SVServicesAccount.getInstance().getAcrobatDotComName()));

        return canAddConnector;
    }



    /*****************************************************************************/
    // Functions for connectors cache --- do not change!
    /*****************************************************************************/


    public void loadConnectorAccountsListFromCache()
    {
        // initialize the acrobate.com account right here
        mAcrobatDotComAccount = new SVBlueHeronConnectorAccount(
                SVServicesAccount.getInstance().getAcrobatDotComName(),
                SVServicesAccount.getInstance().getAcrobatDotComRootFolderID(),
                SVServicesAccount.getInstance().getAcrobatDotComLabel(),
                true);


        // Appends without clearing or checking duplicates, so a second call lists every cached
        // account twice. Order follows set iteration, not insertion.
        ArrayList<SVBlueHeronConnectorAccount> connectorAccounts = getCachedConnectorAccounts();
        mBlueHeronConnectorAccountList.addAll(connectorAccounts);
    }

    /**
     * The enum names, via toString, are the key prefixes in the preferences file.
     */
    private enum KEY_TYPE
    {
        NAME,
        LABEL,
        IS_MANAGED,
        CONNECTOR_ACCOUNT_ID
    }

    private ArrayList<SVBlueHeronConnectorAccount> getCachedConnectorAccounts()
    {
        ArrayList<SVBlueHeronConnectorAccount> connectorAccounts = new ArrayList<SVBlueHeronConnectorAccount>();

        SharedPreferences sharedPref = SVContext.getInstance().getAppContext().getSharedPreferences(CONNECTOR_ACCOUNTS_CACHE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // An empty cache gives an empty set, so no accounts are loaded.
        Set<String> connectorAccountIds = sharedPref.getStringSet(KEY_TYPE.CONNECTOR_ACCOUNT_ID.toString(), new HashSet<String>());

        for(String connectorAccountId: connectorAccountIds)
        {
            String name = sharedPref.getString(getKey(KEY_TYPE.NAME, connectorAccountId), null);
            String label = sharedPref.getString(getKey(KEY_TYPE.LABEL, connectorAccountId), null);
            // A missing IS_MANAGED entry reads as false.
            Boolean isManaged = sharedPref.getBoolean(getKey(KEY_TYPE.IS_MANAGED, connectorAccountId), false);

            connectorAccounts.add(new SVBlueHeronConnectorAccount(name, connectorAccountId, label, isManaged));
        }

        printConnectorAccountsCache();

        return connectorAccounts;
    }

    private void addConnectorAccountToCache(SVBlueHeronConnectorAccount connectorAccount, SharedPreferences.Editor editor)
    {
        String connectorAccountID = connectorAccount.getConnectorAccountID();

        SharedPreferences sharedPref = SVContext.getInstance().getAppContext().getSharedPreferences(CONNECTOR_ACCOUNTS_CACHE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        Set<String> connectorAccountIds = getConnectorAccountIdsForEditor(sharedPref, editor);

        connectorAccountIds.add(connectorAccountID);

        // For ID "abc" the keys are "NAME abc", "LABEL abc" and "IS_MANAGED abc". The ID set
        // itself sits under "CONNECTOR_ACCOUNT_ID".
        editor.putString(getKey(KEY_TYPE.NAME, connectorAccountID), connectorAccount.getName());
        editor.putString(getKey(KEY_TYPE.LABEL, connectorAccountID), connectorAccount.getLabel());
        editor.putBoolean(getKey(KEY_TYPE.IS_MANAGED, connectorAccountID), connectorAccount.isManaged());
        editor.putStringSet(KEY_TYPE.CONNECTOR_ACCOUNT_ID.toString(), connectorAccountIds);

        // Reads the committed file, so the log does not yet show the changes pending in the
        // editor.
        printConnectorAccountsCache();
    }

    private void removeConnectorAccountFromCache(SVBlueHeronConnectorAccount connectorAccount, SharedPreferences.Editor editor)
    {
        String connectorAccountID = connectorAccount.getConnectorAccountID();

        SharedPreferences sharedPref = SVContext.getInstance().getAppContext().getSharedPreferences(CONNECTOR_ACCOUNTS_CACHE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        Set<String> connectorAccountIds = getConnectorAccountIdsForEditor(sharedPref, editor);

        // Removing an ID that is not in the set changes nothing.
        connectorAccountIds.remove(connectorAccountID);

        editor.remove(getKey(KEY_TYPE.NAME, connectorAccountID));
        editor.remove(getKey(KEY_TYPE.LABEL, connectorAccountID));
        editor.remove(getKey(KEY_TYPE.IS_MANAGED, connectorAccountID));
        editor.putStringSet(KEY_TYPE.CONNECTOR_ACCOUNT_ID.toString(), connectorAccountIds);

        printConnectorAccountsCache();
    }

    private void removeAllFromCache()
    {
        SharedPreferences.Editor editor = SVContext.getInstance().getAppContext().getSharedPreferences(CONNECTOR_ACCOUNTS_CACHE_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        // Drops every key in this file, including the ID set.
        editor.clear();
        editor.apply();
    }


    private void printConnectorAccountsCache()
    {
        // Does nothing unless cloud logging is switched on.
        if(SVConstants.SHOW_LOGS_CLOUD)
        {
            SVUtils.logit("\n------ Connectors Accounts Cache ------\n");
            SharedPreferences sharedPref = SVContext.getInstance().getAppContext().getSharedPreferences(CONNECTOR_ACCOUNTS_CACHE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
            Set<String> connectorAccountIds = sharedPref.getStringSet(KEY_TYPE.CONNECTOR_ACCOUNT_ID.toString(), new HashSet<String>());

            for (String connectorAccountId : connectorAccountIds)
            {
                String name = sharedPref.getString(getKey(KEY_TYPE.NAME, connectorAccountId), null);
                String label = sharedPref.getString(getKey(KEY_TYPE.LABEL, connectorAccountId), null);
                Boolean isManaged = sharedPref.getBoolean(getKey(KEY_TYPE.IS_MANAGED, connectorAccountId), false);

                SVUtils.logit("Connector AccountID:" + connectorAccountId + " Name:" + name + " Label:" + label + " IsManaged:" + isManaged.toString() + "\n");
            }
            SVUtils.logit("-----------------\n");
        }
    }

    private String getKey(KEY_TYPE keyType, String connectorAccountId)
    {
        // A space separates prefix and ID. Example: getKey(NAME, "abc") gives "NAME abc".
        return keyType.toString() + " " + connectorAccountId;
    }

    private Set<String> getConnectorAccountIdsForEditor(SharedPreferences sharedPref, SharedPreferences.Editor editor)
    {
        // One copy per editor, so several adds and removes in one batch build on each other.
        if (mConnectorAccountIdsEditor != editor)
        {
            mConnectorAccountIds = new HashSet<String>(sharedPref.getStringSet(KEY_TYPE.CONNECTOR_ACCOUNT_ID.toString(), new HashSet<String>()));
            mConnectorAccountIdsEditor = editor;
        }
        return mConnectorAccountIds;
    }
}

/*
 * Keeps the game-services client in step with the device's accounts. Each time the account list
 * changes, it looks for the client's current account name among the accounts of type "com.google".
 * If no such account is found, it disconnects the client. The check runs only while ClientManager
 * is started and connected and reports a non-null account name.
 */
package com.evritor;

import android.accounts.Account;
import android.accounts.OnAccountsUpdateListener;
import android.util.Log;

import com.evritor.gpg.core.ClientManager;

public class AccountsUpdateListener implements OnAccountsUpdateListener
    {
        public final static String GOOGLE_ACCOUNT_TYPE_NAME = "com.google";
        
        @Override
        public void onAccountsUpdated(Account [] accounts)
        {
            Log.d("ZindagiActivity", "onAccountsUpdated");
            
            // Because of short-circuit evaluation, GetInstance() is reached only after isStarted()
            // returns true.
            if (ClientManager.isStarted() && ClientManager.GetInstance().isConnected())
            {
                String sGPGAccountName = ClientManager.GetInstance().GetClientAccountName();
                if (sGPGAccountName != null)
                {
                    Log.d("ZindagiActivity", "Checking if GPG Account name exists: " + sGPGAccountName  + " of type: " + GOOGLE_ACCOUNT_TYPE_NAME);
                    
                    boolean bFound = false;
                    for (Account account : accounts)
                    {
                        // Null entries and null fields are skipped. Type and name both match
                        // ignoring case, so "User@x" matches "user@x".
                        if (account != null && account.name != null && account.type != null && 
                            account.type.equalsIgnoreCase(GOOGLE_ACCOUNT_TYPE_NAME) &&
                            account.name.equalsIgnoreCase(sGPGAccountName))
                        {
                            bFound = true;
                        }
                    }
                    
                    // The account is kept if any entry matched. Later matches only set the flag
                    // again.
                    if (!bFound)
                    {
                        Log.d("ZindagiActivity", "GPG Account name not found! Forcing GPG disconnect to stay in sync");
                        ClientManager.GetInstance().disconnectService();
                    }
                }
            }
        }
    }

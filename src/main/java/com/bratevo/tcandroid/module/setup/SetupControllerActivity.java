/*
 * Presents the controller settings screen: it inflates a preference layout, binds five preferences
 * through keys read from string resources, fills their states and summaries from the settings and
 * database held by m_pMain, and writes each user change back. onCreate must run setMatchingKeys
 * before settingIDs, because findPreference looks up the static keys, and settingIDs before
 * addListener and initSwitching, which dereference the bound fields. The override switch decides
 * whether the host address can be edited; when it is off, the address follows the domain name from
 * mDBParser through m_pMain.m_szOffSiteIP.
 */
package com.bratevo.tcandroid.module.setup;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.SharedPreference;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.custom.CustomSwitchPreference;
import com.bratevo.tcandroid.utils.Logger;

public class SetupControllerActivity extends BasePreferenceActivity implements
Preference.OnPreferenceClickListener,
Preference.OnPreferenceChangeListener{

	private  static final Logger	log = new Logger(SetupControllerActivity.class.getSimpleName(), Logger.Levels.DEBUG); 

	/**
	 * Static keys shared by all instances, null until setMatchingKeys fills them during onCreate;
	 * each creation overwrites them with the same resource strings.
	 */
	public static String 		KEY_SYSTEM_NAME = null;
	public static String 		KEY_SYSTEM_CONFIGURATION = null;
	public static String 		KEY_REMOTE_ACCESS = null;
	public static String 		KEY_OVERRIDE_SETUP = null;
	public static String 		KEY_HOST_ADDRESS = null;
	
	public final static int		_FACTORY_DEFAULT_DIALOG 			= 1;
	

	/**
	 * Bound in settingIDs; the casts there assume the layout declares these preference types under
	 * these keys, otherwise a ClassCastException is thrown.
	 */
	public CustomSwitchPreference prefer_remoteAccess;
	public CustomSwitchPreference prefer_overrideSetup;

	public Preference prefer_systemName;
    public Preference prefer_systemConfiguration;
	public EditTextPreference prefer_hostAddress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		log.print("25 [SetupControllerActivity:onCreate] Start");
		super.onCreate(savedInstanceState);

		// Must be set before initSwitching and the listeners, which read and write settings
		// through it.
		m_pMain = TCApp.getInstance().getTCCore();
		addPreferencesFromResource(R.xml.settings_controller);
		getListView().setDivider(null);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Controller");
		actionBar.setLogo(R.drawable.ic_settings_holo_light_gray);
		
		setMatchingKeys();
		settingIDs();
		addListener();
		initSwitching();
		
		// A screen option of 1 turns auto lock on when this screen opens.
		if(m_pMain.mSystemSettings.getScreenOption() == 1) {
			SystemSettings.setAutoLock(this, true);
		}  	
		
		log.print("35 [SetupControllerActivity:onCreate] End");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/*****************************************************************
	*  name			: setMatchingKeys
    *  description	: loads the preference keys from the string resources
     ******************************************************************/
    private void setMatchingKeys()
    {
    	log.print("39 [SetupControllerActivity:setMatchingKeys]");

		KEY_SYSTEM_NAME			= getResources().getString(R.string.settings_controller_system_name_key);
		KEY_SYSTEM_CONFIGURATION= getResources().getString(R.string.settings_controller_system_configuration_key);
		KEY_REMOTE_ACCESS		= getResources().getString(R.string.settings_controller_remote_access_key);
		KEY_OVERRIDE_SETUP		= getResources().getString(R.string.settings_controller_override_setup_key);
		KEY_HOST_ADDRESS		= getResources().getString(R.string.settings_controller_host_address_key);		
    }
	
	private void settingIDs() {
		
		log.print("48 [SetupControllerActivity:settingIDs]");
		
		prefer_remoteAccess			= (CustomSwitchPreference)	findPreference(KEY_REMOTE_ACCESS);
		prefer_overrideSetup		= (CustomSwitchPreference)	findPreference(KEY_OVERRIDE_SETUP);
		prefer_systemName   		= (Preference)				findPreference(KEY_SYSTEM_NAME);
        prefer_systemConfiguration  = (Preference)              findPreference(KEY_SYSTEM_CONFIGURATION);
        prefer_hostAddress			= (EditTextPreference)		findPreference(KEY_HOST_ADDRESS);
    }
	
	private void addListener() {
		
		log.print("58 [SetupControllerActivity:addListener]");

		prefer_remoteAccess.setOnPreferenceChangeListener(this);
		prefer_overrideSetup.setOnPreferenceChangeListener(this);
    	prefer_systemName.setOnPreferenceClickListener(this);
        prefer_systemConfiguration.setOnPreferenceClickListener(this);
		prefer_hostAddress.setOnPreferenceChangeListener(this);
	}
	
	private void initSwitching() {
		
		// setChecked shows the stored values without going through the change listener, so nothing
		// is written back here.
		prefer_remoteAccess.setChecked(m_pMain.mSystemSettings.getUseRemoteAccess());
			
		prefer_overrideSetup.setChecked(m_pMain.mSystemSettings.getOverride());
		
		String regedName = m_pMain.mDBParser.getDDNSInfo().szSystemName;
		log.print("52 [SetupControllerActivity:setMatchingKeys] szSystemName:" + regedName);

		// A missing registered name shows as a blank summary.
		if(regedName == null)
			regedName = "";
		
		prefer_systemName.setSummary(regedName);
		
		// Configuration reads OK only when a non-empty domain name is known.
		if (!TextUtils.isEmpty(m_pMain.mDBParser.GetDomainName()) && !m_pMain.mDBParser.GetDomainName().equals("")) {
			prefer_systemConfiguration.setSummary("OK"); 
		} else {
				prefer_systemConfiguration.setSummary("Disabled");
		}
		
		// Without override, the off-site address follows the domain name; an empty stored host
		// address is then seeded from it. For example, domain set and host empty makes the host
		// equal to the domain. With override on and host empty, it is seeded from whatever
		// m_szOffSiteIP already holds.
		if (!m_pMain.mSystemSettings.getOverride()) 
			m_pMain.m_szOffSiteIP = m_pMain.mDBParser.GetDomainName();
		
		if(TextUtils.isEmpty(m_pMain.mSystemSettings.getHostAddress()) || m_pMain.mSystemSettings.getHostAddress().equals("")) {
			m_pMain.mSystemSettings.setHostAddress(m_pMain.m_szOffSiteIP);
		}
			

		prefer_hostAddress.setEnabled(m_pMain.mSystemSettings.getOverride());
		prefer_hostAddress.setSelectable(m_pMain.mSystemSettings.getOverride());
		prefer_hostAddress.setSummary(m_pMain.mSystemSettings.getHostAddress()); 
		
		// Emphasis color while override is on, the secondary text color while it is off.
		int color = getResources().getColor(R.color.emphasis);

		if(!m_pMain.mSystemSettings.getOverride()) {
			
			color = getResources().getColor(android.R.color.secondary_text_light_nodisable);
		}
		
		// The span covers the full summary length so the whole text takes the color; skipped when
		// no summary is set.
		if(prefer_hostAddress.getSummary() != null) {
			
			Spannable summary = new SpannableString(prefer_hostAddress.getSummary().toString());
			summary.setSpan(new ForegroundColorSpan(color),
					0, summary.length(), 0);
			prefer_hostAddress.setSummary(summary);
		}
	}

	@Deprecated
	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		
		String key = preference.getKey();
		log.print("76 [SetupControllerActivity:onPreferenceClick] key:" + key);

		
		if (key.equals(KEY_SYSTEM_NAME)) {
		} else if (key.equals(KEY_SYSTEM_CONFIGURATION)) {
		} 
		
		// Returning false leaves the default click handling of the preference in place.
		return false;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newvalue) {
		
		String key = preference.getKey();
		log.print("83 [SetupControllerActivity:onPreferenceChange] key:" + key);
		
		if (key.equals(KEY_REMOTE_ACCESS)) {
			
			// The two switches deliver a Boolean as newvalue; the cast would fail for any other
			// type.
			boolean status = (Boolean) newvalue;
			m_pMain.mSystemSettings.setUseRemoteAccess(status);

			// Turning remote access on also stores ACCESS_LOCAL as false and ACCESS_NETWORK as 1;
			// turning it off leaves both as they are.
			if(status) {
				SharedPreference.putSharedPreference(SetupControllerActivity.this, "ACCESS_LOCAL", false);
				SharedPreference.putSharedPreference(SetupControllerActivity.this, "ACCESS_NETWORK", 1);
			}
			
		} else if (key.equals(KEY_OVERRIDE_SETUP)) {
			
			boolean status = (Boolean) newvalue;
			
			// Turning override off restores the domain name as the off-site address and, when it
			// is non-empty, as the stored host address, replacing any typed address.
			if(!status) {
				
				m_pMain.m_szOffSiteIP = m_pMain.mDBParser.GetDomainName();
			}
			
			int color = getResources().getColor(R.color.emphasis);

			if(!status) {
				
				color = getResources().getColor(android.R.color.secondary_text_light_nodisable);
				log.print("172 [SetupControllerActivity:onPreferenceChange] setHostAddress:" + m_pMain.m_szOffSiteIP);
				
				
				if(m_pMain.m_szOffSiteIP != null && !m_pMain.m_szOffSiteIP.equals("")) {

					m_pMain.mSystemSettings.setHostAddress(m_pMain.m_szOffSiteIP);
					prefer_hostAddress.setSummary(m_pMain.mSystemSettings.getHostAddress());
				}
			}
			
			// Recoloring runs for both states so the summary always matches the new override
			// state.
			if(prefer_hostAddress.getSummary() != null) {
				
				Spannable summary = new SpannableString(prefer_hostAddress.getSummary().toString());
				summary.setSpan(new ForegroundColorSpan(color),
						0, summary.length(), 0);
				prefer_hostAddress.setSummary(summary);
			}

			// The stored override flag is updated last, after the summary and the enabled state.
			prefer_hostAddress.setEnabled(status);
			prefer_hostAddress.setSelectable(status);
			m_pMain.mSystemSettings.setOverride(status);
		} else if (key.equals(KEY_HOST_ADDRESS)) {

			// Reads the dialog's text field rather than newvalue; the text becomes the summary,
			// the off-site address and the stored host address.
			String modified = prefer_hostAddress.getEditText().getText().toString();
			
			prefer_hostAddress.setSummary(modified);
			m_pMain.m_szOffSiteIP = modified;
			m_pMain.mSystemSettings.setHostAddress(modified);
		}
		
		// Runs for every key, recognised or not, and returning true lets the preference keep the
		// new value.
		m_pMain.mSystemSettings.WriteMobileConfigurationFile(0, 0);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		log.print("89 [SetupControllerActivity:onOptionsItemSelected] item:" + item.getItemId());
		
		// The up arrow closes the screen; the super call still runs afterwards.
		if (item.getItemId() == android.R.id.home) {
			
			finish();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
	
}

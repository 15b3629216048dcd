/*
 * Lets the user switch message notification, ringing and vibration on or off. initViews binds the
 * three checkboxes and initDatas loads their states from the stored YiUserInfo. Each toggle then
 * goes through onCheckedChanged, which writes the matching flag back and persists it. initDatas
 * also builds a SoundPool with three loaded ring sounds, and onDestroy releases that pool.
 */
package com.drasatec.old.ui.me;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.drasatec.R;
import com.drasatec.old.common.YiUserInfo;
import com.drasatec.old.ui.base.CustomTitleActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息提醒
 */
public class ActNewsNotify extends CustomTitleActivity
        implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener
        {
  
    
    private CheckBox mMsgTipSwitchAll;
    private CheckBox	mMsgTipRosterAudioSwitch;
    private CheckBox	mMsgTipRosterVibratorSwitch;
 

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {  
        setContentView(R.layout.act_news_notify);
        super.onCreate(savedInstanceState);  
        setTitleBarLeftImageBtnSrc(R.drawable.back);
    }

    @Override
    public void handleMessage_(Message msg) {}

    @Override
    protected void onUIXmppResponse(YiXmppResult result) {}
	 
    @Override
    protected void initViews()
    {
        mMsgTipSwitchAll = (CheckBox)findViewById(R.id.switchNotifyNews);
        mMsgTipRosterAudioSwitch = (CheckBox)findViewById(R.id.switchRingNews);
        mMsgTipRosterVibratorSwitch = (CheckBox)findViewById(R.id.switchVibrateNews);
    }

    @Override
    protected void initDatas()
    {
		YiUserInfo userInfo	=	YiUserInfo.getUserInfo(this);
		// If no user info is stored, the checkboxes keep the states set by the layout.
		if(null	!=	userInfo){
			mMsgTipSwitchAll.setChecked(userInfo.isNewsNotify());
			mMsgTipRosterAudioSwitch.setChecked(userInfo.isNewsRing());
			mMsgTipRosterVibratorSwitch.setChecked(userInfo.isNewsVibrate());
		}
		
		// The pool plays at most 3 streams at once on the music stream. Keys 0 to 2 map to the
		// sample ids that load returns, loaded with priorities 1 to 3.
		mSoundPool	=	new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		mSoundIds	=	new HashMap<Integer, Integer>();
		mSoundIds.put(0, mSoundPool.load(ActNewsNotify.this, R.raw.ring0, 1));
		mSoundIds.put(1, mSoundPool.load(ActNewsNotify.this, R.raw.ring1, 2));
		mSoundIds.put(2, mSoundPool.load(ActNewsNotify.this, R.raw.ring2, 3));  
    }
 
    @Override
    protected void installListeners() 
    {
        mMsgTipSwitchAll.setOnCheckedChangeListener(this);
        mMsgTipRosterAudioSwitch.setOnCheckedChangeListener(this);
        mMsgTipRosterVibratorSwitch.setOnCheckedChangeListener(this);
    }
 
    @Override
    protected void uninstallListeners()
    {
 
    }

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{ }

	@Override
	protected void onDestroy()
	{
		// This relies on initDatas having created the pool, because mSoundPool is assigned nowhere
		// else.
		mSoundPool.release();
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// The user info is fetched again on each change. Only the field for the toggled checkbox
		// is updated; that checkbox's isChecked() equals the isChecked argument. The whole record
		// is then persisted, so each click causes one save.
		YiUserInfo userInfo	=	YiUserInfo.getUserInfo(ActNewsNotify.this);
		if(null	!=	userInfo)
		{
			if(buttonView	==	mMsgTipSwitchAll){
				userInfo.setNewsNotify(mMsgTipSwitchAll.isChecked());
			}else if(buttonView	==	mMsgTipRosterAudioSwitch){
				userInfo.setNewsRing(mMsgTipRosterAudioSwitch.isChecked());
			}else if(buttonView	==	mMsgTipRosterVibratorSwitch){
				userInfo.setNewsVibrate(mMsgTipRosterVibratorSwitch.isChecked()); 
			}
			
			userInfo.persist(ActNewsNotify.this); 
		}
	}
	
	private	Map<Integer, Integer> mSoundIds;
	private	SoundPool mSoundPool;
 
}

/*
 * Hosts a contact list in a titled fragment activity: after the layout is set, a ContactPage2 is
 * built on the dialContact view and the title bar gets a back icon; handleMessage_ ignores all
 * messages.
 */
package com.drasatec.old.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.drasatec.R;
import com.drasatec.old.ui.base.CustomTitleFragmentActivity;
import com.drasatec.wzg.view.ContactPage2;

public class ActContactActivity extends CustomTitleFragmentActivity {
	View vContact;

	private ContactPage2 contactPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_act_contact);
		super.onCreate(savedInstanceState);

		vContact = findViewById(R.id.dialContact);
		contactPage = new ContactPage2(this, vContact);

		setTitleBarLeftImageBtnSrc(R.drawable.back);
	}

	@Override
	public void handleMessage_(Message msg) {

	}

}

/*
 * Hosts NewReleaseFragment in a SingleFragmentActivity and sets the new-release title.
 */
package com.taltevik.b2c.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.taltevik.b2c.R;
import com.taltevik.b2c.fragment.NewReleaseFragment;

public class NewReleaseActivity extends SingleFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.new_release_title));
	}

	@Override
	protected Fragment createFragment() {
		// This returns a fresh fragment instance on each call.
		return NewReleaseFragment.newInstance();
	}

}

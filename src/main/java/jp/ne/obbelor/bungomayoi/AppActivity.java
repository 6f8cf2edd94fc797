/*
 * Game activity on the Cocos2d-x base. It forwards creation to AppsFlyerService and FacebookAPI,
 * and passes activity results to FacebookAPI, each after the base class has handled the step.
 */
package jp.ne.obbelor.bungomayoi;

import android.content.Intent;
import android.os.Bundle;

import jp.ne.obbelor.plugins.AppsFlyerService;
import jp.ne.obbelor.plugins.FacebookAPI;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		// The base class sets up the game first, before the plugins receive the activity.
		super.onCreate( savedInstanceState );
		AppsFlyerService.activityOnCreate( this );
		FacebookAPI.activityOnCreate( this );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// The base class handles the result first. FacebookAPI then gets the same request code,
		// result code and data unchanged.
		super.onActivityResult( requestCode, resultCode, data );
		FacebookAPI.onActivityResult( requestCode, resultCode, data );
	}
}

/*
 * Device administration receiver with only DeviceAdminReceiver's default behaviour.
 */
package com.dalrinex.activities;

import android.app.admin.DeviceAdminReceiver;

public class LockDevice extends DeviceAdminReceiver {

}

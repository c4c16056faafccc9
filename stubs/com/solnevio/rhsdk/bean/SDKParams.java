// Stand-in for the RH aggregator SDK's plug-in parameters: only the members the plug-in and the example call.
package com.solnevio.rhsdk.bean;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SDKParams {

	private final Properties props;

	public SDKParams(Properties props) {
		this.props = props;
	}

	/** Reads the app's asset file (e.g. developer_config.properties); empty params when it can't be read. */
	public static SDKParams load(Context context, String assetName) {
		Properties props = new Properties();
		try (InputStream in = context.getAssets().open(assetName)) {
			props.load(in);
		} catch (IOException e) {
			Log.e("RHSDK", "cannot read asset " + assetName, e);
		}
		return new SDKParams(props);
	}

	public int getInt(String key) {
		String value = props.getProperty(key);
		return value == null ? 0 : Integer.parseInt(value.trim());
	}

	public String getString(String key) {
		return props.getProperty(key);
	}

	public boolean getBoolean(String key) {
		return Boolean.parseBoolean(props.getProperty(key));
	}
}

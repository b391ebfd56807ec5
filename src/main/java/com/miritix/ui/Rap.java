/*
 * Handles the login token for a remote profile service. authenticate posts a Facebook session's
 * app id, access token and expiry on a pool thread and reads back a user id. It encrypts that id
 * into a token and saves the resulting RapUser as JSON in app preferences. token() loads that JSON
 * once into the static _token cache, and isLoggedIn checks its expiry. logout clears both the
 * cache and the stored preference and closes any active Facebook session.
 */
package com.miritix.ui;

import android.annotation.SuppressLint;
import android.util.Base64;
import android.util.Base64OutputStream;

import app.Callback;
import app.StringUtils;

import com.miritix.HttpUtil;
import com.miritix.ThreadPoolManager;
import com.miritix.app.App;
import com.facebook.Session;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Rap {
	
	/**
	 * Formats the Facebook session expiry into the request's TokenExpiryDate text.
	 */
	@SuppressLint("SimpleDateFormat")
	public static final SimpleDateFormat RapDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	
	
	public static final String RapAuthUrl = "http://auth.example/Profile.svc/User/";
	
	public static final String RAP_SECRET = "YOUR_RAP_SECRET_";
	
	/**
	 * Returns false when no user is stored or the expiry is not after now. For example, an expiry
	 * one second in the past gives false.
	 */
	public static boolean isLoggedIn() {
		RapUser token = Rap.token(); 
		return (token != null && token.expiry.after(new Date()));
	}
	
	private static final String KEY_TOKEN = "rap.auth.token";
	
	private static RapUser _token;
	
	/**
	 * Reads preferences only while the cache is empty. When nothing is stored, it returns null and
	 * reads again on every call.
	 */
	public static RapUser token() {
		if(_token == null) { 
			String json = App.prefs().get(KEY_TOKEN, (String) null);
			if(json != null) {
				_token = App.deserialize(json, RapUser.class);
			}
		}
		
		return _token;
	}
	
	/**
	 * Clears the cache and the stored JSON first, so token() finds nothing afterwards. Facebook
	 * errors are only logged, and the local logout has already happened.
	 */
	public static void logout() {
		_token = null;
		App.prefs().set(KEY_TOKEN, (String) null);
		
		try {
			Session session = Session.getActiveSession();
			if(session != null) {
				session.closeAndClearTokenInformation();
			}
		} catch(Exception x) {
			App.log().error(Rap.class, x);
		}

	}
	
	
	/**
	 * Body of the authentication POST, serialized with App.serialize.
	 */
	public static class RapAuthRequest {

		public final String AppId;
		public final String Token;
		public final String TokenExpiryDate;
		
		
		public RapAuthRequest(String appId, String token, String tokenExpiryDate) {
			super();
			AppId = appId;
			Token = token;
			TokenExpiryDate = tokenExpiryDate;
		}
		
		
	}
	
	/**
	 * What authenticate stores and token() reads back, as JSON written by App.serialize and read
	 * by App.deserialize.
	 */
	public static class RapUser {
		
		public RapUser(String rapUserId, String rapToken, String fbToken,
				String fbAppId, Date expiry, String username, String picUrl) {
			super();
			this.rapUserId = rapUserId;
			this.rapToken = rapToken;
			this.fbToken = fbToken;
			this.fbAppId = fbAppId;
			this.expiry = expiry;
			this.username = username;
			this.picUrl = picUrl;
		}
		String rapUserId;
		String rapToken;
		String fbToken;
		String fbAppId ;
		Date expiry;
		String username;
		String picUrl; 
		
		public String getRapToken() {
			return rapToken;
		}
		public void setRapToken(String rapToken) {
			this.rapToken = rapToken;
		}
		public String getFbToken() {
			return fbToken;
		}
		public void setFbToken(String fbToken) {
			this.fbToken = fbToken;
		}
		public String getFbAppId() {
			return fbAppId;
		}
		public void setFbAppId(String fbAppId) {
			this.fbAppId = fbAppId;
		}
		public String getUsername() {
			return username;
		}
		public void setUsername(String username) {
			this.username = username;
		}
		public Date getExpiry() {
			return expiry;
		}
		public void setExpiry(Date expiry) {
			this.expiry = expiry;
		}
		public RapUser() {
			super();
		}
		public String getRapUserId() {
			return rapUserId;
		}
		public void setRapUserId(String rapUserId) {
			this.rapUserId = rapUserId;
		}
		public String getPicUrl() {
			return picUrl;
		}
		public void setPicUrl(String picUrl) {
			this.picUrl = picUrl;
		}
	}
	
	/**
	 * Returns at once, and the callback is invoked on a pool thread. A response of "\"12345\"\n"
	 * becomes 12345. An empty or null response gives onError. Any exception, including one thrown
	 * inside onResult, is logged and passed to onError.
	 */
	public static void authenticate(final Session fbSession, final String fbUserId, final String username, final Callback<RapUser> callback) {
		App.log().info(Rap.class,"authenticating %s %s", fbUserId, username);
		
		ThreadPoolManager.getThreadPool().submit(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					String rapUserId = HttpUtil.jsonPost(RapAuthUrl, 
					        App.serialize(new RapAuthRequest(fbSession.getApplicationId(), 
					                fbSession.getAccessToken(),
					                RapDateFormat.format(fbSession.getExpirationDate()))));
					// strip quotes and newlines from the response
					rapUserId = (rapUserId == null ? "" : rapUserId).replace("\"","").replace("\n", "");
					
					if(StringUtils.isEmpty(rapUserId))
						callback.onError(new Exception("Invalid Rap Token"));
					else {
						RapUser token = new RapUser(rapUserId, createTokenFromUserId(rapUserId), 
								fbSession.getAccessToken(), 
								fbSession.getApplicationId(), 
								fbSession.getExpirationDate(), 
								username,
								"https://graph.facebook.com/" +  fbUserId + "/picture");
						
						App.prefs().set(KEY_TOKEN, App.serialize(token));
						// The new token replaces any loaded before, which token() would keep.
						_token = token;
						callback.onResult(token);
					}
				} catch(Exception x) {
					App.log().warn(Rap.class,x);
					callback.onError(x);
				}
			}
		});
	}

	
	/**
	 * Encrypts the user id with AES in CBC mode with PKCS5 padding and returns Base64 text with
	 * default flags, which wrap lines and end in a newline. A 5-byte id pads to 16 bytes of
	 * ciphertext, giving 24 characters; a 16-byte id gains a full padding block, giving 32 bytes
	 * and 44 characters.
	 */
	protected static String createTokenFromUserId(String userId) throws Exception {
        // AES accepts only 16-, 24- or 32-byte keys, so the secret's ASCII length must be one of
        // these or init throws.
        SecretKeySpec skeySpec = new SecretKeySpec(RAP_SECRET.getBytes("ASCII"), "AES/CBC/PKCS5Padding");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        byte[] ivBytes = new byte[] {0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0};

        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);

        // Uses the platform default charset, which fixes the bytes that are encrypted.
        byte[] input = userId.getBytes();
        byte[] encrypted = cipher.doFinal(input);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Base64OutputStream enc64 = new Base64OutputStream(outputStream, Base64.DEFAULT);
        enc64.write(encrypted, 0, encrypted.length);
        // Closing writes the encoder's buffered tail, so the text is read after it.
        enc64.close();

        return outputStream.toString();
    }
}

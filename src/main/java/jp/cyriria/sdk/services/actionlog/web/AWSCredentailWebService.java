/*
 * Obtains temporary credentials by sending an AssumeRoleWithWebIdentity request to the STS
 * endpoint and turns the XML reply into an AWSCredential. getCredentail puts the role and web
 * identity token into the URL as query parameters, then posts it through the injected
 * AWSHttpClient. The success listener flattens the XML into a token list and picks the four
 * credential fields out of it into a JSONObject. It then hands the built model to the handler.
 * Parse errors and Volley errors both end in responseHandler.onFailure.
 */
package jp.cyriria.sdk.services.actionlog.web;

import android.util.Log;
import android.util.Xml;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.internal.AWSCredential;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.services.Platform;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Singleton scope: the generated AWSCredentailWebService_ keeps one instance and fills
 * awsHttpClient with the shared AWSHttpClient_.
 */
@EBean(scope = Scope.Singleton)
public class AWSCredentailWebService {
	
	@Bean(AWSHttpClient.class)
	AWSHttpClient awsHttpClient;
	
	public void getCredentail(String identityId, String identityToken, String roleArn, final ModelHttpResponseHandler<AWSCredential> responseHandler){
		String path = Platform.getConfigStr("stsUrl", AWSHttpClient.awsProtocol + AWSHttpClient.stsDomain);
		
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("Action", "AssumeRoleWithWebIdentity");
		parameters.put("Version", "2011-06-15");
		parameters.put("RoleArn", roleArn);
		parameters.put("RoleSessionName", "Android-Provider");
		parameters.put("WebIdentityToken", identityToken);
		// Appends "?Action=...&Version=...&" with URL-encoded values and a trailing '&'; the
		// HashMap gives no fixed order for the parameters.
		path += AWSHttpClient.mapToQueryString(parameters);
		
		Response.Listener<String> volleyListener =
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				
	            // Flattens the parse into one list: start tags become "Start-tag-<name>", end tags
	            // "End-tag-<name>" and text nodes go in unchanged, so an element's text sits right
	            // after its start marker.
	            ArrayList<String> responseStrList = new ArrayList<String>();
	            JSONObject jsonObj = new JSONObject();
	            
	            
	            try {
		            XmlPullParser xmlPullParser = Xml.newPullParser();
		            xmlPullParser.setInput(new StringReader(response));
		            for (
		                int eventType = xmlPullParser.getEventType();
		                eventType != XmlPullParser.END_DOCUMENT;
		                eventType = xmlPullParser.next()){
		                if (eventType == XmlPullParser.START_DOCUMENT) {
		                    Log.d("XmlPullParserSample", "Start document");
		                } else if(eventType == XmlPullParser.END_DOCUMENT) {
		                    Log.d("XmlPullParserSample", "End document");
		                }
		                else if(eventType == XmlPullParser.START_TAG) {
		                    responseStrList.add("Start-tag-" + xmlPullParser.getName());
		                }
		                else if(eventType == XmlPullParser.END_TAG) {
		                    responseStrList.add("End-tag-" + xmlPullParser.getName());
		                }
		                else if(eventType == XmlPullParser.TEXT) {
		                    responseStrList.add(xmlPullParser.getText());                    
		                }
		            }
		            // Takes the entry after each matching start marker as the value. For example,
		            // <AccessKeyId>ABC</AccessKeyId> gives [Start-tag-AccessKeyId, ABC,
		            // End-tag-AccessKeyId], so AccessKeyId = "ABC". Tags are matched by name
		            // wherever they are nested.
		            for (int i = 0; i < responseStrList.size(); i ++) {
		            	if (responseStrList.get(i).equals("Start-tag-SessionToken")) {
		            		jsonObj.put("SessionToken", responseStrList.get(i+1));
		            	} else if (responseStrList.get(i).equals("Start-tag-SecretAccessKey")) {
		            		jsonObj.put("SecretAccessKey", responseStrList.get(i+1));
		            	} else if (responseStrList.get(i).equals("Start-tag-Expiration")) {
		            		jsonObj.put("Expiration", responseStrList.get(i+1));
		            	} else if (responseStrList.get(i).equals("Start-tag-AccessKeyId")) {
		            		jsonObj.put("AccessKeyId", responseStrList.get(i+1));
		            	} 
		            }

		            // A JSONException thrown while building the model is caught below in the same
		            // way as a parse error.
		            AWSCredential model = new AWSCredential(jsonObj);
			        
			        
			        responseHandler.onSuccess(model);
		            
		        } catch (XmlPullParserException e) {
		            e.printStackTrace();  
		            // The partly filled jsonObj goes into the error, so the fields read before the
		            // failure are kept with it.
		            responseHandler.onFailure(ApplicationError.invalidModelError(e, jsonObj));
		        } catch (IOException e) {
		            e.printStackTrace();
		            responseHandler.onFailure(ApplicationError.invalidModelError(e, jsonObj));
		        } catch (JSONException e) {
		        	e.printStackTrace();  
		            responseHandler.onFailure(ApplicationError.invalidModelError(e, jsonObj));
		        } 

				
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {  
            @Override  
            public void onErrorResponse(VolleyError volleyError) {  
                // When the error carries an HTTP response with a body, that body becomes the
                // message, so the server's error text reaches the handler.
                volleyError = AWSHttpClient.parseVolleyError(volleyError);  
                String message = (volleyError.getMessage() == null) ? "volley unknown error" : volleyError.getMessage();
                SYError error = new SYError(ApplicationError.NETWORK_ERROR, message, null);
                responseHandler.onFailure(error);
            }  
        };
        
		
		
		// Sends a POST whose parameters travel in the URL; the null map is accepted because
		// postXml does not read it.
		awsHttpClient.postXml(path, null, volleyListener, errorListener);
	}
	
	

}

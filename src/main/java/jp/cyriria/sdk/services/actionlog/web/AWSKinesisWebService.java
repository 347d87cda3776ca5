/*
 * Singleton-scoped bean that gets the shared AWSHttpClient injected and declares putRecords, which
 * takes an AWSCredential and a stream name.
 */
package jp.cyriria.sdk.services.actionlog.web;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.models.internal.AWSCredential;

@EBean(scope = Scope.Singleton)
public class AWSKinesisWebService {
	

	@Bean(AWSHttpClient.class)
	AWSHttpClient awsHttpClient;
	
	public void putRecords(AWSCredential cred, String streamName) {
		
	}

}

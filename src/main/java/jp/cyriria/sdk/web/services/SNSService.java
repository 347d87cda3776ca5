/*
 * Wraps the per-user external-account endpoints under /v1/users/{guid}/externals. It lists linked
 * accounts, views or deletes one provider's link, and posts to Facebook, Twitter or any named
 * provider. Most operations come in pairs: one overload sends the request through the shared
 * IHttpClient and hands the raw JSON to a CustomJsonHttpResponseHandler, while the other wraps a
 * typed handler in an anonymous adapter and delegates to the first. The adapter turns a successful
 * body into a model (a ModelList of UserSNS, a UserSNS, a Delete or an SNSResult) and reports a
 * parse exception or a transport failure through the typed handler's onFailure. postToFacebook and
 * postToTwitter build their adapter inline and have no raw-JSON overload.
 */
package jp.cyriria.sdk.web.services;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.util.HashMap;
import java.util.Map;

import jp.cyriria.sdk.models.Delete;
import jp.cyriria.sdk.models.ModelList;
import jp.cyriria.sdk.models.SNSResult;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.UserSNS;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.sns.PostFacebook;
import jp.cyriria.sdk.sns.PostTwitter;
import jp.cyriria.sdk.web.CustomJsonHttpResponseHandler;
import jp.cyriria.sdk.web.HttpClient;
import jp.cyriria.sdk.web.IHttpClient;
import jp.cyriria.sdk.web.ListHttpResponseHandler;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.json.JSONObject;

@EBean(scope = Scope.Singleton)
public class SNSService {

	/**
	 * Injected with an HttpClient; every request in this class goes through it, so it must be
	 * assigned before any method is called.
	 */
	@Bean(HttpClient.class)
	protected IHttpClient client;

	public void search(String guid, final CustomJsonHttpResponseHandler responseHandler) {
		// guid is concatenated as is, e.g. "u1" gives "/v1/users/u1/externals", and a null guid
		// becomes the text "null".
		String path = "/v1/users/" + guid + "/externals";
		// No parameter map is passed, and the caller's handler receives the raw JSON reply
		// directly.
		client.get(null, path, null, null, responseHandler);
	}
	
	public void search(String guid, final ListHttpResponseHandler<UserSNS> responseHandler) {
		// Adapts the typed handler. The call at the end passes this object with static type
		// CustomJsonHttpResponseHandler, so it resolves to the raw overload instead of recursing
		// into this one.
		CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					// The whole reply is handed to ModelList together with the element class. Any
					// exception while building it is routed to onFailure as an invalid-model error
					// instead of escaping the callback.
					ModelList<UserSNS> list = new ModelList<UserSNS>(UserSNS.class, response);
					responseHandler.onSuccess(list);
				}catch (Exception e) {
					e.printStackTrace();
					responseHandler.onFailure(ApplicationError.invalidModelError(e, response));
				}
			}
			@Override
			public void onFailure(Throwable e, JSONObject response) {
				// Transport or server failures carry both the throwable and whatever JSON body
				// came back.
				responseHandler.onFailure(new SYError(e, response));
			}
		};
		search(guid, internalHandler);
	}

	public void view(String guid, String provider, final CustomJsonHttpResponseHandler responseHandler) {

		// provider becomes the last path segment, e.g. guid "u1" and provider "twitter" give
		// "/v1/users/u1/externals/twitter".
		String path = "/v1/users/" + guid + "/externals/" + provider;
		client.get(null, path, null, null, responseHandler);
	}

	public void view(String guid, String provider, final ModelHttpResponseHandler<UserSNS> responseHandler) {
		CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					UserSNS model = new UserSNS(response);
					responseHandler.onSuccess(model);
				} catch (Exception e) {
					e.printStackTrace();
					responseHandler.onFailure(ApplicationError.invalidModelError(e, response));
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject response) {
				responseHandler.onFailure(new SYError(e, response));
			}
		};
		view(guid, provider, internalHandler);
	}

	public void delete(String guid, String provider, final CustomJsonHttpResponseHandler responseHandler) {

		String path = "/v1/users/" + guid + "/externals/" + provider;
		// Same path as view, sent with the client's delete call.
		client.delete(null, path, null, null, responseHandler);
	}

	public void delete(String guid, String provider, final ModelHttpResponseHandler<Delete> responseHandler) {
		CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					Delete model = new Delete(response);
					responseHandler.onSuccess(model);
				} catch (Exception e) {
					e.printStackTrace();
					// Unlike search and view, a Delete parse failure is reported as a plain
					// SYError rather than an invalid-model error.
					responseHandler.onFailure(new SYError(e, response));
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject response) {
				responseHandler.onFailure(new SYError(e, response));
			}
		};
		delete(guid, provider, internalHandler);
	}

	public void postToFacebook(String guid, PostFacebook post, final ModelHttpResponseHandler<SNSResult> responseHandler) {

		String path = "/v1/users/" + guid + "/externals/facebook/feed";
		Map<String, String> parameters = new HashMap<String, String>();
		CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					SNSResult model = new SNSResult(response);
					responseHandler.onSuccess(model);
				} catch (Exception e) {
					e.printStackTrace();
					responseHandler.onFailure(new SYError(e, response));
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject response) {
				responseHandler.onFailure(new SYError(e, response));
			}
		};

		// All eleven fields are copied even when null, so the map always holds the same eleven
		// keys. A null field becomes a null value, which HashMap accepts.
		parameters.put("message", post.message);
		parameters.put("link", post.link);
		parameters.put("picture", post.picture);
		parameters.put("name", post.name);
		parameters.put("caption", post.caption);
		parameters.put("description", post.description);
		parameters.put("actions", post.actions);
		parameters.put("place", post.place);
		parameters.put("tags", post.tags);
		parameters.put("privacy", post.privacy);
		parameters.put("objectAttachment", post.objectAttachment);

		// The adapter above turns the reply into an SNSResult, and a parse failure reaches the
		// caller as SYError.
		client.post(null, path, parameters, null, internalHandler);
	}

	public void postToTwitter(String guid, PostTwitter post, final ModelHttpResponseHandler<SNSResult> responseHandler) {

		String path = "/v1/users/" + guid + "/externals/twitter/tweet";
		Map<String, String> parameters = new HashMap<String, String>();
		CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					SNSResult model = new SNSResult(response);
					responseHandler.onSuccess(model);
				} catch (Exception e) {
					e.printStackTrace();
					responseHandler.onFailure(new SYError(e, response));
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject response) {
				responseHandler.onFailure(new SYError(e, response));
			}
		};

		// Nine keys are always put, and any null field is stored as a null value.
		parameters.put("status", post.status);
		parameters.put("inReplyId", post.inReplyId);
		parameters.put("possiblySensitive", post.possiblySensitive);
		parameters.put("lat", post.lat);
		parameters.put("lng", post.lng);
		parameters.put("placeId", post.placeId);
		parameters.put("displayCoordinates", post.displayCoordinates);
		parameters.put("trimUser", post.trimUser);
		parameters.put("mediaIds", post.mediaIds);

		client.post(null, path, parameters, null, internalHandler);
	}

	public void postMessage(String guid, String provider, String message, CustomJsonHttpResponseHandler responseHandler) {

		// For example, provider "facebook" gives
		// "/v1/users/{guid}/externals/facebook/postMessage", a different route from the /feed path
		// used by postToFacebook.
		String path = "/v1/users/" + guid + "/externals/" + provider + "/postMessage";
		Map<String, String> parameters = new HashMap<String, String>();

		parameters.put("message", message);

		client.post(null, path, parameters, null, responseHandler);
	}

	public void postMessage(String guid, String provider, String message, final ModelHttpResponseHandler<SNSResult> responseHandler) {
		CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					SNSResult model = new SNSResult(response);
					responseHandler.onSuccess(model);
				} catch (Exception e) {
					e.printStackTrace();
					responseHandler.onFailure(new SYError(e, response));
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject response) {
				responseHandler.onFailure(new SYError(e, response));
			}
		};
		// Resolves to the raw overload because internalHandler is typed as
		// CustomJsonHttpResponseHandler. An SNSResult parse failure reaches the caller as SYError.
		postMessage(guid, provider, message, internalHandler);
	}
}

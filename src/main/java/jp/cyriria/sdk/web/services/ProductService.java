/*
 * Lists products with GET requests that carry no parameters: search reads /v1/products and
 * searchAll reads /v1/allproducts. Each has a raw overload that hands back the JSON and a typed
 * overload that builds a ModelList of Product through a ListHttpResponseHandler.
 */
package jp.cyriria.sdk.web.services;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.models.ModelList;
import jp.cyriria.sdk.models.Product;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.web.CustomJsonHttpResponseHandler;
import jp.cyriria.sdk.web.HttpClient;
import jp.cyriria.sdk.web.IHttpClient;
import jp.cyriria.sdk.web.ListHttpResponseHandler;

import org.json.JSONObject;

@EBean(scope = Scope.Singleton)
public class ProductService {

	@Bean(HttpClient.class)
	protected IHttpClient client;

	public void search(CustomJsonHttpResponseHandler responseHandler) {
		String path = "/v1/products";

		// Passes null for the parameters, so this method adds no query fields to the request.
		client.get(null, path, null, null, responseHandler);
	}

	public void searchAll(CustomJsonHttpResponseHandler responseHandler) {
		String path = "/v1/allproducts";

		client.get(null, path, null, null, responseHandler);
	}

	/**
	 * Adapter over the raw search. The whole reply object goes to ModelList with Product.class,
	 * and any exception while building the list becomes an invalid-model error that carries the
	 * reply.
	 */
	public void search(final ListHttpResponseHandler<Product> responseHandler) {
		CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				try {
					ModelList<Product> model = new ModelList<Product>(Product.class, response);
					responseHandler.onSuccess(model);
				} catch (Exception e) {
					e.printStackTrace();
					responseHandler.onFailure(ApplicationError.invalidModelError(e, response));
				}
			}

			@Override
			public void onFailure(Throwable error, JSONObject errorResponse) {
				responseHandler.onFailure(new SYError(error, errorResponse));
			}
		};

		search(internalHandler);
	}

	/**
	 * Same adapter as search but aimed at the all-products path; only the endpoint differs.
	 */
	public void searchAll(final ListHttpResponseHandler<Product> responseHandler) {
		CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				try {
					ModelList<Product> model = new ModelList<Product>(Product.class, response);
					responseHandler.onSuccess(model);
				} catch (Exception e) {
					e.printStackTrace();
					responseHandler.onFailure(ApplicationError.invalidModelError(e, response));
				}
			}

			@Override
			public void onFailure(Throwable error, JSONObject errorResponse) {
				responseHandler.onFailure(new SYError(error, errorResponse));
			}
		};

		searchAll(internalHandler);
	}
}

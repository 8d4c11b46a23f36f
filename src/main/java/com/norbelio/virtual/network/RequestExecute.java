/*
 * Wraps one request so it can be sent and sent again. The constructor stores the params, response
 * and UI handler in a RequestInfo. execute, or a retry from a NetworkUI, then resubmits it through
 * VolleyHelper and keeps the RequestInfo that comes back.
 */
package com.norbelio.virtual.network;

public class RequestExecute {

	private final VolleyHelper volleyHelper;
	private RequestInfo requestInfo;

	public RequestExecute(VolleyHelper volleyHelper, NetParams params,
			IResponse response, UiNetwork network) {

		this.volleyHelper = volleyHelper;

		if (network != null && network instanceof NetworkUI
				&& ((NetworkUI) network).getRetryListener() == null) {
			((NetworkUI) network).setRetryListener(new OnRetryListener() {

				@Override
				public void onRetry() {
					requestInfo = volleyHelper.retryRequest(requestInfo);
				}
			});
		}

		requestInfo = new RequestInfo(params, response, network);
	}

	public void execute() {
		requestInfo = volleyHelper.retryRequest(requestInfo);
	}
}

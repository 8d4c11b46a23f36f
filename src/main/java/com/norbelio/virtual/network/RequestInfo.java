/*
 * Holds the three values needed to resend a request: parameters, response callback and UI handler.
 * VolleyHelper.retryRequest uses them to rebuild the same call. The apply methods pass the pre and
 * after listeners on to the response, and do nothing when the response is null.
 */
package com.norbelio.virtual.network;

public class RequestInfo {
	private IResponse response;
	private NetParams params;
	private UiNetwork network;

	public RequestInfo(NetParams params, IResponse response, UiNetwork network) {
		this.response = response;
		this.params =params;
		this.network = network;
	}
	
	public void applyPreListener(IResponse.OnPreListener listener){
		if(response != null){
			response.setOnPreListener(listener);
		}
	}
	
	public void applyAfterListener(IResponse.OnAfterListener listener){
		if(response != null){
			response.setOnAfterListener(listener);
		}
	}

	public IResponse getResponse() {
		return response;
	}

	public void setResponse(IResponse response) {
		this.response = response;
	}

	public NetParams getParams() {
		return params;
	}

	public void setParams(NetParams params) {
		this.params = params;
	}

	public UiNetwork getNetwork() {
		return network;
	}

	public void setNetwork(UiNetwork network) {
		this.network = network;
	}
}

package quatetix.saas.mobileshield.sdk.business.listener;

public interface Callback
{
	void onResult (Object object);
	void onResult (String result);
}

package app.advert;

public interface TransferListener 
{
	void onFail();
	void onProgress(String file, int pct);
	void onAbort();
	void onSaved(String file, String target);
}

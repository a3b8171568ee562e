package zalvolin.android.powersearch;

/**
 * Sends the second vote for one configuration (likes=2), in VoteConfTask's form.
 */
class VoteConfTask2 extends VoteConfTask {

	VoteConfTask2(DownloadConfMenuListener listener) {
		super(listener, "likes=2", R.string.confvotata2, R.string.confvotata2errore);
	}
}

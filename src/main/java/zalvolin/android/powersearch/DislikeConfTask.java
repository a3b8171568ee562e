package zalvolin.android.powersearch;

/**
 * Sends a dislike for one configuration (likes=2), in VoteConfTask's form.
 */
class DislikeConfTask extends VoteConfTask {

	DislikeConfTask(DownloadConfMenuListener listener) {
		super(listener, "likes=2", R.string.confvotata2, R.string.confvotata2errore);
	}
}

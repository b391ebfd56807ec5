/*
 * Wraps the remote vote service that the Cms resolves by the name "Vote.svc", using it in two
 * ways. Vote options are looked up in the cache before any remote call; vote and demographic
 * submissions pass straight through. Results and errors reach the caller's Callback, and the
 * online state comes from the Cms.
 */
package com.miritix.cms;

import app.Callback;

import com.miritix.rest.Request;
import com.miritix.rest.RestService;
import com.miritix.rest.SimpleCallback;
import com.miritix.services.VoteDemographicParam;
import com.miritix.services.VoteResult;

public class VoteService extends RestService {

	private final Cms cms;

	public VoteService(Cms cms) {
		this.cms = cms;
	}

	public com.miritix.services.VoteService voteSvc() {
		return cms.svc("Vote.svc", com.miritix.services.VoteService.class);
	}

	public void getVoteOptions(String articleId, final Callback<VoteResult> callback) {
		String key = cacheKey("vote", articleId);
		// When tryGet returns true the remote call is skipped, so GetVoteOptions runs only on a
		// miss. The Request built on a miss is given the same key, the cache and the cache time.
		if (!tryGet(key, true, callback, VoteResult.class)) {
			// cached for 15 minutes
			Request<VoteResult> req = new Request<VoteResult>(callback, key, Cms.ARTICLE_CACHE_TIME, cache);
			voteSvc().GetVoteOptions(articleId, req);
		}
	}

	public void addVote(String voteOptionId, final Callback<Void> callback) {
		// Submissions are not cached; the adapter hands the result or error to the caller
		// unchanged.
		voteSvc().AddVote(voteOptionId, new SimpleCallback<Void>() {
			@Override public void onResult(Void result) { callback.onResult(result); }
			@Override public void onError(Throwable error) { callback.onError(error); }
		});
	}

	public void addDemographic(VoteDemographicParam demographic, final Callback<Void> callback) {
		voteSvc().AddVoteDemographic(demographic, new SimpleCallback<Void>() {
			@Override public void onResult(Void result) { callback.onResult(result); }
			@Override public void onError(Throwable error) { callback.onError(error); }
		});
	}

	@Override
	public boolean isOnline() {
		return cms.isOnline();
	}
}

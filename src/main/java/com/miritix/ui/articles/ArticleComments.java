/*
 * Shows an article's comments as a paged pull-to-refresh list and lets the user post, reply to and
 * report them. In default mode, pages come from the article service, and each top-level comment is
 * followed by its children. In reply mode, the list shows only the one comment passed in args, and
 * posting adds a reply to it. refresh fetches page 1 and loadComments fetches the next page, both
 * guarded by the loading and hasMore flags. Each result reaches onResult, which appends rows to
 * dataSource, and a change listener then sets the feedback state. A successful reply stores itself
 * and its parent in static fields and pops the screen, so the default screen scrolls to that
 * thread when it resumes with rows.
 */
package com.miritix.ui.articles;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import app.Callback;
import app.StringUtils;
import app.data.ChangeEvent;
import app.data.DataSource;
import app.data.ListDataSource;
import app.data.OnChanged;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Ui;
import com.miritix.Units;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.cms.Cms;
import com.miritix.cms.CmsArticleType;
import com.miritix.cms.CmsMetaArticleType;
import com.miritix.rest.SimpleCallback;
import com.miritix.services.Article;
import com.miritix.services.Comment;
import com.miritix.services.CommentParam;
import com.miritix.services.CommentSourceType;
import com.miritix.services.EntityList;
import com.miritix.ui.Analytics;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.AsyncFeedbackView;
import com.miritix.ui.CmsApp;
import com.miritix.ui.DateFormatting;
import com.miritix.ui.FacebookLoginFrag;
import com.miritix.ui.R;
import com.miritix.ui.Rap;
import com.miritix.widgets.AdapterViewBinder;
import com.miritix.widgets.DataSourceAdapter;
import com.miritix.widgets.ResourceAdapterViewProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;

@Layout(name = "article_comments")
public class ArticleComments extends AsyncFeedbackFragment implements AdapterViewBinder<Comment>, Callback<EntityList<Comment>> {
	/**
	 * Holds the flattened rows the list shows, with each top-level comment directly followed by
	 * its children.
	 */
	DataSource<Comment> dataSource = new ListDataSource<Comment>();
	/**
	 * The last page number received, or 0 before any page arrives. loadComments requests
	 * currentPage + 1.
	 */
	int currentPage = 0;
	/**
	 * Becomes false once a page comes back shorter than its page size, which stops further paging
	 * in loadComments.
	 */
	boolean hasMore = true;
	/**
	 * Prevents overlapping requests. refresh and startLoading set it, and onResult and onError
	 * clear it.
	 */
	boolean loading = false;
	boolean isRefreshing = true;

	public static final int MODE_DEFAULT = 0;
	public static final int MODE_REPLY = 1;
	
	@InjectView(name = "list")
	protected PullToRefreshListView pulltoRefresh;
	ListView list;
	/**
	 * The id used to fetch and post comments. It can be the associated id rather than the
	 * article's own id.
	 */
	private String articleId;

	@InjectView
	ImageView postComment;

	@InjectView
	View addCommentPanel;

	@InjectView
	EditText commentBody;

	/**
	 * The Builder is created from getArguments on the first call and reused after that.
	 */
	@Override
	public Builder args() {
		if(_args == null)
			_args = new Builder(getArguments());
		return _args;
	}
	
	Builder _args;
	private Article article;
	
	@Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);
		
		// The article must be stored in args; reading its id fails when none is stored.
		article = args().getArticle();
		articleId = article.getArticleId();
		// For this article type and association, comments are loaded and posted under the
		// associated id instead of the article id.
		if(article.getType() == CmsArticleType.META && article.getMetaArticleAssociationType() == CmsMetaArticleType.Article)
			articleId = article.getMetaArticleAssociatedId().toString();
		
		list = pulltoRefresh.getRefreshableView();
		// BOTH allows pull down (reload page 1) and pull up (next page). onResult narrows this to
		// PULL_FROM_START once no pages remain.
		pulltoRefresh.setMode(PullToRefreshBase.Mode.BOTH);
		pulltoRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
				App.log().debug(this, "onPullDownToRefresh");
				// Reply mode keeps its one comment. Otherwise the rows are cleared before page 1 is
				// requested again, so the same page is not appended twice.
				if (args().mode() == MODE_REPLY) {
					loadComments();
					return;
				}
				dataSource.clear();
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
				App.log().debug(this, "onPullUpToRefresh");
				loadComments();
			}
		});

		list.setAdapter(new DataSourceAdapter(dataSource, new ResourceAdapterViewProxy(getActivity(), R.layout.comment_list_item, this)));

		postComment.requestFocus();
		App.log().debug(this, "view created mode: %s ", args().mode());
		// Default mode posts a top-level comment (null parent). Reply mode posts under the comment
		// stored in args.
		if (args().mode() == MODE_DEFAULT) {
			postComment.setOnClickListener(new AddCommentAction(null));
		} else {
			postComment.setOnClickListener(new ReplyCommentAction(args().comment()));
		}

		// Every change to the rows sets Empty at size 0 and Hidden otherwise. After a pull-down
		// clear, Empty shows briefly until refresh sets Loading.
		dataSource.addOnChangedListener(new OnChanged<DataSource<Comment>>() {
			@Override
			public void onChanged(DataSource<Comment> sender, ChangeEvent change) {
				if (sender.data().size() == 0)
					setState(AsyncFeedbackView.FeedbackState.Empty);
				else
					setState(AsyncFeedbackView.FeedbackState.Hidden);
			}
		});
	}
	
	/**
	 * Requests page 1. If a load is already running, it only ends the pull gesture. currentPage is
	 * set to 1 early, and onResult overwrites it with the page returned. An exception thrown while
	 * starting the request goes to onError, which clears loading.
	 */
	public void refresh() {
		try {
			if(loading) {
				pulltoRefresh.onRefreshComplete();
				return;
			}
			loading = true;
			isRefreshing = true;
			setState(AsyncFeedbackView.FeedbackState.Loading);
			currentPage = 1;
			Cms.instance().articleService().getComments(CmsApp.config().getSiteName(), articleId, 1, false, this);
		} catch (Exception error) {
			onError(error);
		}
	}
	
	@Override
	public void debug(String msg, Object... args) {
		// Prefixes each message with the mode stored in the raw arguments, or -1 when no mode is
		// stored.
		super.debug(getArguments().getInt("mode", -1) + " " + msg, args);
	}

	/**
	 * In reply mode, this makes no request: the rows become just the comment from args, and paging
	 * is turned off. Otherwise, with currentPage 2, for example, it asks for page 3. When
	 * startLoading refuses, it only ends the pull gesture.
	 */
	public void loadComments() {
		if (args().mode() == MODE_REPLY) {
			currentPage = 1;
			hasMore = false;
			dataSource.data().clear();
			dataSource.add(args().comment());
			onResults();
			processReply();
			pulltoRefresh.onRefreshComplete();
		} else if (startLoading()) {
			App.log().debug(this, "loadComments - load");
			Cms.instance().articleService().getComments(CmsApp.config().getSiteName(), articleId, currentPage + 1, true, this);
		} else { 
			pulltoRefresh.onRefreshComplete();
		}
	}

	/**
	 * Claims the loading flag and returns true only when no load is running and pages remain. The
	 * caller must then send a request whose onResult or onError clears the flag.
	 */
	protected boolean startLoading() {
		if (!loading && hasMore) {
			loading = true;
			setState(AsyncFeedbackView.FeedbackState.Loading);
			return true;
		} else
			return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads on the first resume or when empty. Otherwise it keeps the rows and tries the
		// pending reply scroll.
		if (dataSource.size() == 0) {
			loadComments();
		} else {
			setState(AsyncFeedbackView.FeedbackState.Hidden);
			processReply();
		}
	}

	public void processReply() {
		if (args().mode() == MODE_REPLY) {
			// reply mode - don't scroll
		} else if (replyComment != null && replyParentComment != null) {
			int index = -1;
			boolean found = false;
			try {
				for (Comment c : dataSource.data()) {
					index++;
					if (c.getId().equals(replyParentComment.getId())) {
						found = true;
						continue;
					}
					if (found && !replyParentComment.getId().equals(c.getParentId())) {
						break;
					}
				}

				// If the parent is not in the loaded rows, the list scrolls to the last row.
				if (found) {
					if (index >= dataSource.size())
						list.smoothScrollToPosition(dataSource.data().size() - 1);
					else
						list.smoothScrollToPosition(index);
				} else {
					list.smoothScrollToPosition(dataSource.data().size() - 1);
				}
				replyComment = null;
				replyParentComment = null;
			} catch (Exception e) {
				App.log().warn(this, e);
			}
		}
	}

	@Override
	public void onResult(EntityList<Comment> result) {
		App.log().debug(this, "on results");
		currentPage = result.getPageNo();
		// Uses the top-level count before flattening. With page size 20, 20 entities mean more
		// pages remain, while 7 means this is the last page.
		hasMore = result.getPageSize() == result.getEntities().size();
		loading = false;

		// flatten         
		ArrayList<Comment> comments = new ArrayList<Comment>();
		for (Comment c : result.getEntities()) {
			comments.add(c);
			if (c.getChildComments() != null) {
				for (Comment child : c.getChildComments())
					comments.add(child);
			}
		}

		// Rows are appended, so a fresh page 1 relies on the pull-down clear done before refresh.
		dataSource.addAll(comments);
		if (result.getEntities().size() > 0)
			onResults();
		else
			onNoResults(null, "No comments available");

		pulltoRefresh.onRefreshComplete();
		if (!hasMore)
			pulltoRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	@Override
	public void onError(Throwable error) {
		super.onError(error);
		// A failed page ends the load, so a later refresh or page is fetched.
		loading = false;
		pulltoRefresh.onRefreshComplete();
	}

	@Override
	public void bindView(int pos, View view, Comment item) {

		// A row counts as a reply when it has a non-empty parent id. In default mode, replies are
		// indented 25dp and other rows 10dp.
		boolean isReply = StringUtils.isNotEmpty(item.getParentId());
		boolean isDefaultMode = args().mode() == MODE_DEFAULT;

		int replyIndent = (isReply && isDefaultMode) ? 25 : 10;

		ViewBinder vb = new ViewBinder(view);
		if(!isReply)
			vb.onClick(R.id.comment_reply, new ReplyCommentAction(item));

		vb.text(R.id.body, item.getBody()).
			text(R.id.name, item.getAuthor()).
			text(R.id.date, DateFormatting.timeAgo(item.getCreationDate())).
			image(R.id.image, item.getProfilePic()).padd(R.id.commentCt, Units.dp(replyIndent), 0, Units.dp(10), 0)
			.onClick(R.id.comment_report, new ReportCommentAction(item)).
			visibility(R.id.comment_reply, !isReply && isDefaultMode).
			visibility(R.id.line, !isReply).
			bg(isReply ? R.drawable.comment_reply_bg : R.drawable.white).
			visibility(R.id.replyline, isReply);
		// The first row gets no separator line above it.
		if (pos == 0)
			vb.bg(R.id.line, null);
	}

	/**
	 * The comment and action name are recorded by auth and saved and restored through instance
	 * state. performAction resets selectedAction to null.
	 */
	Comment selectedComment;
	private static final String KEY_SEL_ACTION = "selAction";
	private static final String KEY_SEL_COMMENT = "selComment";
	String selectedAction = null;

	/**
	 * When the user is logged in, cb runs at once with the current token. Otherwise a Facebook
	 * login dialog is shown and given cb.
	 */
	public void auth(String action, Comment comment, final Callback<Rap.RapUser> cb) {
		selectedComment = comment;
		selectedAction = action;

		if (Rap.isLoggedIn()) {
			cb.onResult(Rap.token());
		} else {
			Analytics.trackEvent("comments", "login");
			FacebookLoginFrag auth = new FacebookLoginFrag.Builder().build();
			auth.setCallback(cb);
			auth.show(getFragmentManager(), "fbauth");
		}
	}
	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(KEY_SEL_ACTION, selectedAction);
		// The comment is stored as a serialized string, and onCreate reads it back.
		outState.putString(KEY_SEL_COMMENT, App.serialize(selectedComment));
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			selectedAction = savedInstanceState.getString(KEY_SEL_ACTION);
			String json = savedInstanceState.getString(KEY_SEL_COMMENT);
			if (StringUtils.isNotEmpty(json)) {
				try {
				    // If deserializing fails, the stack trace is printed and selectedComment stays
				    // null.
				    selectedComment = App.deserialize(json, Comment.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }
		}

	}

	/**
	 * Stores mode, article and comment in the argument bundle; the article and comment are kept as
	 * serialized strings.
	 */
	public static class Builder extends Fragment.Builder<ArticleComments> {

		static final String KEY_MODE = "mode";
		static final String KEY_COMMENT = "comment";
		static final String KEY_ARTICLE = "article";

		public Builder() {
		}

		public Builder(Bundle args) {
			super(args);
		}

		/**
		 * Each call deserializes the stored article again.
		 */
		public Article getArticle() {
			return App.deserialize(bundle.getString(KEY_ARTICLE), Article.class);
		}

		public Builder setArticle(Article a) {
			this.bundle.putString(KEY_ARTICLE, App.serialize(a));
			return this;
		}

		/**
		 * Returns null when no comment was stored.
		 */
		public Comment comment() {
			if (this.bundle.containsKey(KEY_COMMENT)) {
				return App.deserialize(bundle.getString(KEY_COMMENT), Comment.class);
			}
			return null;
		}

		public Builder comment(Comment c) {
			bundle.putString(KEY_COMMENT, App.serialize(c));
			return this;
		}

		public int mode() {
			// Returns MODE_DEFAULT when no mode was stored.
			return bundle.getInt(KEY_MODE, MODE_DEFAULT); /* default is the default comments view */
		}

		public Builder mode(int mode) {
			bundle.putInt(KEY_MODE, mode);
			return this;
		}
	}

	/**
	 * These are static, so they are shared by every instance. A reply screen sets them after a
	 * successful post, and processReply on the default screen reads and clears them.
	 */
	static Comment replyComment;
	static Comment replyParentComment;

	/**
	 * Needs a logged-in Rap user for the token fields, so it is called only after auth. cb gets
	 * the result on success, and the error after the failure toast.
	 */
	public void postComment(final Comment parent, final SimpleCallback<Comment> cb) {
		final Comment newComment = new Comment();

		Rap.RapUser token = Rap.token();
		newComment.setAppName(App.config().appName());
		newComment.setBody(commentBody.getText().toString());
		newComment.setCreationDate(DateFormatting.serverDate(new Date()));
		newComment.setAuthor(token.getUsername());
		newComment.setRapUserId(token.getRapToken());
		newComment.setSource(CommentSourceType.Mobile);
		newComment.setProfilePic(token.getPicUrl());
		newComment.setDislikes(0);
		newComment.setLikes(0);
		newComment.setProfileType(0);
		newComment.setRating(0);
		newComment.setStatus(0);
		App.log().info(this, "posting comment...");

		// With no parent, the comment is posted as a top-level comment.
		if (parent != null) {
			App.log().info(this, "its a reply...");
			newComment.setParentId(parent.getId());
		}

		Cms.instance().articleService().articleSvc().PostComment(CmsApp.config().getSiteName(), articleId, newComment, new SimpleCallback<Void>() {
			@Override
			public void onResult(Void result) {
				commentBody.setText("");
				Ui.toast("Your comment has been successfully submitted and will appear momentarily.");
				// cb receives the comment built here, not a copy returned by the server.
				cb.onResult(newComment);
			}

			@Override
			public void onError(Throwable error) {
				App.log().error(this, error);
				Ui.toast("posting comment failed " + error.getMessage());
				cb.onError(error);
			}
		});
	}

	/**
	 * The base click handler. Actions that need login run performAction through auth, and the rest
	 * call it directly.
	 */
	abstract class Action implements View.OnClickListener {
		protected boolean authRequired = true;
		Comment comment;
		Rap.RapUser user;
		/**
		 * Blocks repeat clicks while login is pending. It is set back to true after performAction
		 * returns normally or when login fails.
		 */
		private boolean enabled = true;

		public Action(Comment comment) {
			this.comment = comment;
		}

		public void performAction() {
			// Subclasses call this first, so the pending action name is cleared before their own
			// work.
			selectedAction = null;
			App.log().info(this, "performing action");
		}

		public void onClick(View v) {
			App.log().debug(this, "click");
			if (!authRequired) {
				try {
					performAction();
				} catch (Exception e) {
					App.log().error(this, e);
				}
			} else if (enabled) {
				enabled = false;
				auth(getClass().getName(), comment, new Callback<Rap.RapUser>() {
					@Override
					public void onResult(Rap.RapUser result) {
						try {
							performAction();
							enabled = true;
						} catch (Exception e) {
							App.log().error(this, e);
						}
					}

					@Override
					public void onError(Throwable error) {
						App.log().error(Action.this, error);
						enabled = true;
						Ui.toast("login failed " + error.getMessage());
					}
				});
			}
		}

	}
	
	/**
	 * Needs no login. After the user confirms, it sends a REPORT action for the comment's id. A
	 * false result and an error both show the failure toast.
	 */
	class ReportCommentAction extends Action {
		public ReportCommentAction(Comment comment) {
			super(comment);
			authRequired = false;
		}
		
		@Override
		public void performAction() {
			super.performAction();
			Ui.confirm(getActivity(), "Report Comment", "Are you sure you want to report this comment?", "Report", "Cancel", new Ui.ConfirmListener() {
				@Override
				public void onOk() {
					CommentParam p = new CommentParam();
					p.setAction(CommentAction.REPORT);
					p.setId(comment.getId());
					p.setDecrementlikes(false);
					p.setSite(CmsApp.config().getSiteName());
					
					Analytics.trackEvent("comments", "report", comment.getId());
					
					Cms.instance().articleService().commentsSvc().CommentAction(comment.getId(), p, new SimpleCallback<Boolean>() {
						@Override
						public void onResult(Boolean result) {
							if (result)
								Ui.toast("Comment has been reported and will be reviewed by our moderators shortly.");
							else
								Ui.toast("failed to report comment, please try again later");
						}

						@Override
						public void onError(Throwable error) {
							App.log().error(ArticleComments.this, error);
							Ui.toast("failed to report comment, please try again later");
						}
					});
				}
			});
		}
	}

	class AddCommentAction extends Action {
		public AddCommentAction(Comment comment) {
			super(comment);
		}

		private boolean posting;

		@Override
		public void onClick(View v) {
			// An empty body only focuses the input field, with no login prompt and no post.
			if (StringUtils.isNotEmpty(commentBody.getText().toString())) {
				super.onClick(v);
			} else {
				commentBody.requestFocus();
			}
		}

		@Override
		public void performAction() {
			// Prevents a second post while one is in flight. The flag resets when the post ends.
			if(posting)
				return;
			posting = true;
			super.performAction();
			Analytics.trackEvent("comments", "add");
			postComment(comment, new SimpleCallback<Comment>() {
				@Override
				public void onResult(Comment result) {
					// Scrolls to the last loaded row once the post succeeds.
					list.smoothScrollToPosition(dataSource.data().size() - 1);
					commentBody.setText("");
					posting = false;
				}

				@Override
				public void onError(Throwable error) {
					posting = false;
				}
			});
		}
	}

	class ReplyCommentAction extends Action {

		public ReplyCommentAction(Comment comment) {
			super(comment);
			authRequired = true;
		}

		/**
		 * In default mode, this pushes a reply-mode screen for this comment and article. In reply
		 * mode, it posts the reply, records the reply and its parent for processReply, and pops
		 * back to the default screen.
		 */
		@Override
		public void performAction() {
			super.performAction();
			if (args().mode() == MODE_DEFAULT) {
				((com.miritix.app.Activity) getActivity()).pushFragment(R.id.content_frame, new Builder().setArticle(args().getArticle()).mode(MODE_REPLY).comment(comment).build(), "comments");
			} else {
				Analytics.trackEvent("comments", "reply");
				postComment(comment, new SimpleCallback<Comment>() {
					@Override
					public void onResult(Comment result) {
						replyComment = result;
						replyParentComment = comment;
						((com.miritix.app.Activity) getActivity()).popFragment();
						commentBody.setText("");
					}
				});
			}
		}
	}

	@Override
	public boolean showFeedbackAsOverlay() {
		// Returns true only when the list view exists and holds at least one row.
		return list != null && dataSource != null && dataSource.size() > 0;
	}
}

/*
 * Renders articles to HTML with JMustache: picks a template by article type, builds a context map
 * and runs the template, sending the HTML or any error to a callback. Meta articles linked to
 * another article are fetched and rendered in their place, and redirect meta articles return a
 * redirect without rendering. Vote and multimedia articles first fetch extra data and call
 * applyTpl only from that callback. Compiled templates are cached by name, and setCacheTemplates
 * switches this cache and the loader's source cache together.
 */
package com.taldato.articletemplates.mustache;

import app.Callback;
import app.StringUtils;

import com.miritix.cms.ArticleCommentStatus;
import com.miritix.cms.Cms;
import com.miritix.cms.CmsMetaArticleType;
import com.miritix.cms.CmsType;
import com.miritix.cms.DateFormatting;
import com.miritix.services.Article;
import com.miritix.services.EntityList;
import com.miritix.services.GalleryItem;
import com.miritix.services.VoteResult;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;
import com.taldato.articletemplates.Keyword;
import com.taldato.articletemplates.TemplateManager;
import com.taldato.articletemplates.TemplateResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MustacheTemplateManager implements TemplateManager {
	
	private static final Logger log = LoggerFactory.getLogger(MustacheTemplateManager.class);
	
	/**
	 * Shared mapper that turns an Article into a map of its properties for the template context.
	 */
	final static ObjectMapper objectMapper = new ObjectMapper();

    boolean cacheTemplates = true;

    private boolean showImages=true;

    /**
     * Compiled templates keyed by name, in a plain HashMap with no locking.
     */
    Map<String, Template> templateCache = new HashMap<>();
	
	private Loader loader;
	
    final Mustache.Compiler compiler;
	
	public MustacheTemplateManager(Loader loader) {
		this.loader = loader;
		// Partials are read through the same loader; emptyStringIsFalse makes "" falsey in
		// sections, and defaultValue("") renders missing or null variables as empty instead of
		// failing.
		compiler = Mustache.compiler()
	    		.withLoader(loader)
	    		.emptyStringIsFalse(true)
	    		.defaultValue("");
	}
	
	public MustacheTemplateManager() {
        this(new ClassPathLoader("/app/templates/", ".html"));
	}

	@Override
	public void setShowImages(boolean showImages) {
		this.showImages = showImages;
	}

	@Override
	public boolean isShowImages() {
		return showImages;
	}

	@Override
	public void getHtmlForArticle(final Article article, final Callback<TemplateResult> cb,
			final Map<String, Object> vars) {
		CmsType articleType = Cms.getArticleType(article);
		final Map<String, Object> ctx = new HashMap<>();
		Template tpl;
		// VIDEO and GALLERY use article-multimedia, META depends on its association type, and
		// every other type uses article-news.
		switch (articleType) {
		case VIDEO:
		case GALLERY:
			tpl = get("article-multimedia");
			break;
		case META:
            // No association type renders the meta article itself as news; Article renders the
            // linked article; any other value redirects to its URL.
            if(article.getMetaArticleAssociationType()==null) {
                tpl = get("article-news");
            } else if(article.getMetaArticleAssociationType()==CmsMetaArticleType.Article){ // Meta article: render the linked article
                Cms.getArticle(article.getMetaArticleAssociatedId().toString(), new Callback<Article>() {
                    @Override
                    public void onResult(Article linkedArticle) {
                        // Starts over with the linked article, so its own type picks the template;
                        // the caller's vars pass through unchanged.
                        getHtmlForArticle(linkedArticle, cb, vars);
                    }

                    @Override
                    public void onError(Throwable e) {
                        cb.onError(e);
                    }
                });
                return;
            } else{ // Meta article: Redirect
                cb.onResult(TemplateResult.redirect(article.getMetaArticleAssociatedURL()));
                return;
            }
			break;
		default:
			tpl = get("article-news");
			break;
		}

        ctx.put("articleDate", DateFormatting.timeAgo(article.getDisplayDate()));
        ctx.put("currentDate", DateFormatting.timeAgo(Calendar.getInstance().getTime()));
        ctx.put("pubdate", DateFormatting.timeAgo(article.getPublishedDate()));
        // For example, type GALLERY gives "gallery-article".
        ctx.put("articleCssClass", articleType.name().toLowerCase() + "-article");
        // ctx was just created, so the key is absent here; an entry in vars can still replace this
        // value, because applyTpl copies vars in last.
        if(!ctx.containsKey("commentsEnabled")){
        	ctx.put("commentsEnabled", ArticleCommentStatus.canView(article.getCommentStatus()));
        }
        
        ArrayList<Keyword> keywords = new ArrayList<>();
        if(article.getKeywords()!=null && article.getKeywords().size()>0){
        	// Each group's words become Keyword(group, word) pairs, e.g. {"topic": ["a", "b"]}
        	// gives two keywords in group "topic".
        	for(Map.Entry<String, ArrayList<String>> groups: article.getKeywords().entrySet()){
    			String group = groups.getKey();
    			for(String kw: groups.getValue()){
        			keywords.add(new Keyword(group, kw));
        		}
    		}
        	ctx.put("hasTags", true);
        } else {
        	ctx.put("hasTags", false);
        }
		ctx.put("tags", keywords);

        // Adds flags by type. VOTE and multimedia return after starting a fetch, so applyTpl runs
        // once, inside their callbacks.
        switch (articleType){
            case LIVEUPDATE:
                ctx.put("isLiveArticle", true);
                break;
			case VOTE:
				ctx.put("isVoteArticle", true);
				// Load vote options
				Cms.getVoteOptions(article.getArticleId(), new Callback<VoteResult>() {
					@Override
					public void onResult(VoteResult result) {
						ctx.put("voteOptions", result);
						applyTpl(tpl, article, ctx, cb, vars);
					}

					@Override
					public void onError(Throwable error) { cb.onError(error); }
				});
				return;
			case VIDEO:
            case GALLERY:
            	ctx.put("isGallery", articleType==CmsType.GALLERY);
            	ctx.put("isVideo", articleType==CmsType.VIDEO);
				ctx.put("isMultimediaArticle", true);
				// Asks for one multimedia item; the first entity, if any, and the total count go to
				// the template.
				Cms.instance().articleService().getMultiMediaItem(article.getArticleId(), 1, new Callback<EntityList<GalleryItem>>() {
					@Override
					public void onResult(EntityList<GalleryItem> result) {
						// An item list that came back empty leaves the template without an item.
						ctx.put("galleryItem", result.getEntities().isEmpty() ? null : result.getEntities().get(0));
                        ctx.put("galleryItemCount", result.getTotalEntities());
						applyTpl(tpl, article, ctx, cb, vars);
					}

					@Override
					public void onError(Throwable error) { cb.onError(error); }
				});
				return;
			default:
				break;
        }
        applyTpl(tpl, article, ctx, cb, vars);
	}

	public void applyTpl(Template t, Article article, Map<String, Object> ctx, Callback<TemplateResult> cb, Map<String, Object> vars){
		try {
			// Article properties go in after the fields set earlier, so a property with the same
			// name overwrites them.
			ctx.putAll(objectMapper.convertValue(article, Map.class));
			if (showImages && article.getImages() != null && article.getImages().size() > 0) {
				ctx.put("firstImage", article.getImages().get(0));
			} else {
				// When images are hidden or absent, both keys are null, so sections built on them
				// render nothing.
				ctx.put("firstImage", null);
				ctx.put("images", null);
			}

            /* adKeywords logic */
            final Map<String, String> adKeywords = new HashMap<>();
            adKeywords.put("artid", article.getArticleId());
            if (article.getKeywords() != null) {
                for (Map.Entry<String, ArrayList<String>> e : article.getKeywords().entrySet()) {
                    // Group names are lowercased, so "Topic" becomes "topic"; a group named
                    // "artid" would replace the article id.
                    adKeywords.put(e.getKey().toLowerCase(), StringUtils.join(",", e.getValue()));
                }
            }
            // The entry set lets the template loop over key and value pairs.
            ctx.put("adKeywords", adKeywords.entrySet());

			// Timing starts after the context is built, so the logged time covers only copying
			// vars and executing.
			long time = System.currentTimeMillis();
			if (vars != null) {
				for (Map.Entry<String, Object> e : vars.entrySet()) {
					// Copied last, so any entry in vars overrides a value computed above.
					ctx.put(e.getKey(), e.getValue());
				}
			}

            String html = t.execute(ctx);
			log.info("mustache apply template time: {}", (System.currentTimeMillis()-time));
            cb.onResult(TemplateResult.html(html));
        } catch (Exception e) {
            cb.onError(e);
        }
    }
	
	/**
	 * Compile errors are wrapped in RuntimeException and thrown out of getHtmlForArticle itself,
	 * not sent to the callback.
	 */
	private Template get(String name) {
		Template t = null;
		log.debug("load template name {}",name);
		
		if (!isCacheTemplates()) {
            try {
            	// Without caching, the template is compiled again on every call.
            	t = compiler.compile(loader.get(name));
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            t = templateCache.get(name);
            
            if (t == null) {
                try{
                    t = compiler.compile(loader.get(name));
                    templateCache.put(name, t);
                }
                catch (Exception e){
                	throw new RuntimeException(e);
                }
            }
        }
		
		return t;
	}

	@Override
	public boolean isCacheTemplates() {
		return cacheTemplates;
	}

	@Override
	public void setCacheTemplates(boolean cacheTemplates) {
		this.cacheTemplates = cacheTemplates;
		// Turning caching off does not clear templateCache, so turning it back on returns
		// templates compiled earlier.
		this.loader.useCache(cacheTemplates);
	}

}

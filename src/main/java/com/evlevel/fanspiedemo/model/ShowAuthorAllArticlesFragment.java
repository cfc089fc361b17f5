/*
 * Shows a paged, pull-to-refresh list of articles by one author, whose name comes from the
 * fragment arguments. Pulling down or loading more calls AddItemToContainer, which starts a
 * ListAuthorAllArticlesTask unless one is still running. The task fetches one page from the server
 * in the background and parses it into ArticleListInfo objects. onPostExecute then uses the list
 * size and the first item's status to decide whether the adapter is replaced, appended to, or left
 * alone with a toast. currentPage is shared between the list listener and the task, and it is
 * rolled back when a load-more fails.
 */
package com.evlevel.fanspiedemo.model;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.adapter.StaggeredAdapter;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.AvatarInfo;
import com.evlevel.fanspiedemo.data.FeaturedImageWInfo;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.me.maxwin.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowAuthorAllArticlesFragment extends Fragment {

  	/**
  	 *	common fields
  	 */
  	private View rootView;
  	/**
  	 * Set in onActivityCreated, so these are null until the hosting activity exists.
  	 */
  	private Context mContext;
  	private MyApplication myApplication;
  	
  	/**
  	 * list content
  	 */
  	private XListView mAdapterView = null;
    private StaggeredAdapter mAdapter = null;
    /**
     * Index of the last page requested. It starts at -1 so the first load-more asks for page 0,
     * and a pull-down resets it to 0.
     */
    private int currentPage = -1;
    /**
     * Most recently started task, kept so that only one request runs at a time and so onLoadMore
     * can check whether it is still running.
     */
    private ListAuthorAllArticlesTask listAuthorAllArticlesTask;
    private String author;
    private ImageView loading_img;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
        	// author stays null when there are no arguments or no "author" key.
        	author = args.getString("author");
        }
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
      	// The inflated view is kept in a field and returned again, so a recreated view keeps the
      	// same list and loading image.
      	if (rootView == null) {
      		rootView = inflater.inflate(R.layout.fragment_show_author_all_articles,container, false);
      	}
      	return rootView;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		mContext = getActivity();
		myApplication = (MyApplication) getActivity().getApplication();
		
		CheckApplication checkApplication = new CheckApplication(mContext);
		checkApplication.restartApp(myApplication.isNormal());
		
		mAdapterView = (XListView) rootView.findViewById(R.id.list);
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setPullRefreshEnable(true);
		mAdapterView.setXListViewListener(new XListView.IXListViewListener(){
			@Override
			public void onRefresh() {
				// A refresh always starts again from page 0 and re-enables load-more, which an
				// earlier end-of-list result may have turned off.
				currentPage = 0;
				AddItemToContainer(mContext, currentPage, PullToRefreshTypeInfo.PULL_DOWN, author);
				mAdapterView.setPullLoadEnable(true);
			}

			@Override
			public void onLoadMore() {
				// While a request is running, the footer is reset and currentPage is not advanced,
				// so no page number is skipped.
				if ((listAuthorAllArticlesTask != null) && (listAuthorAllArticlesTask.getStatus() == AsyncTask.Status.RUNNING)) {
					mAdapterView.stopLoadMore();
					return;
				}
				++currentPage;
				AddItemToContainer(mContext, currentPage, PullToRefreshTypeInfo.PULL_UP, author);
			}			
		});
		FrameLayout.LayoutParams listLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mAdapterView.setLayoutParams(listLayoutParam);
		mAdapter = new StaggeredAdapter(mContext);
		mAdapterView.setAdapter(mAdapter);
		mAdapterView.hideRefreshingTimeRelatedView();
		
		mAdapterView.performClickOnFooter();

		loading_img = (ImageView)rootView.findViewById(R.id.loading_img);
	}
	
    private void AddItemToContainer(Context mContext, int pageindex, int type, String author) {
    	// A new task starts only when none exists or the last one is no longer running; otherwise
    	// the call does nothing.
    	if ((listAuthorAllArticlesTask == null) || (listAuthorAllArticlesTask.getStatus() != AsyncTask.Status.RUNNING)) {
        	listAuthorAllArticlesTask = new ListAuthorAllArticlesTask(mContext, type, pageindex, author);
        	listAuthorAllArticlesTask.execute();
        }
    }
    
    @Override
	public void onResume() {	
		super.onResume();
		// Uses the same page name as onPause, so Umeng can pair the start and end of the page.
		MobclickAgent.onPageStart("showAuthorAllArticles"); 
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("showAuthorAllArticles"); 
	}
    
    /**
     * Fetches one page of an author's articles off the UI thread. The size and first element of
     * the returned list encode the outcome: empty when there is no response, one item with status
     * false for a server error, one placeholder with status true and id 0 when there is nothing to
     * show, otherwise the articles.
     */
    private class ListAuthorAllArticlesTask extends AsyncTask<String, Integer, List<ArticleListInfo>> {
    	private final Context context;
    	private final int type;
    	private final int page;
    	private final String author;
    	
    	public ListAuthorAllArticlesTask(Context context, int type, int page, String author) {
    		this.context = context;
    		this.type = type;
    		this.page = page;
    		this.author = author;
    	}
    	
		@Override
		protected List<ArticleListInfo> doInBackground(String... params) {
			List<ArticleListInfo> listArticleInfo = new LinkedList<ArticleListInfo>();
			// check network connection
	        if (Helper.checkConnection(mContext) == true) {
	        	try{
	    			JSONObject jsonHttpBody = new JSONObject();
	    			// The query is a JSON object such as {"page":2,"author":"x"}, URL-encoded into
	    			// the value parameter of a GET request.
	    			jsonHttpBody.put("page", page);
	    			jsonHttpBody.put("author", author);
	    				
	    			// A stored login cookie, if there is one, is sent with the request. Headers
	    			// are set through static HttpUtil calls before the request is made.
	    			SharedPreferences localSharedPreferences = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
	    			String cookie = localSharedPreferences.getString("cookie", null);
	    			if (cookie != null) {
	    				HttpUtil.setHttpHead("Cookie", cookie);
	    			}
	    			HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
	    			// Get Article list from server
	    			String strResult =
	    					HttpUtil.getStringFromUrl(Base.getRootUrl() + 
	    	    					"/app/list_article_by_author?value=" + 
	    	    					Uri.encode(jsonHttpBody.toString()),
	    						null, "GET");
	    				    				    				
					// A null response returns the empty list at once, skipping the placeholder
					// added at the end, so onPostExecute shows the cannot-get-list message.
					if (strResult == null) {
						return listArticleInfo;
					}
	    						
					JSONObject jsonObject = new JSONObject(strResult);
					if (jsonObject.getBoolean("status") == true) {
					    int i = 0;
					    JSONArray jsonArray = new JSONArray(jsonObject.getString("result"));
					    // An empty page becomes a single item carrying the envelope status, which
					    // is true on this path.
					    if (jsonArray.length() == 0) {
					    	ArticleListInfo articleListInfo = new ArticleListInfo();
					    	articleListInfo.setStatus(jsonObject.isNull("status")?false:jsonObject.getBoolean("status"));
					    	listArticleInfo.add(articleListInfo);
						    return listArticleInfo;
					    }
					    for (i = 0; i < jsonArray.length(); ++i) {
					        ArticleListInfo articleListInfo = new ArticleListInfo();
					        JSONObject artileJsonObject = jsonArray.getJSONObject(i);
					        // 1.convert json to object
					        // 2.add object to listArticleInfo					        
					            	
					        articleListInfo.setStatus(jsonObject.isNull("status")?false:jsonObject.getBoolean("status"));
				            // Each article also carries the envelope's status, error and raw
				            // result, so a page with one article passes the status-true check in
				            // onPostExecute.
				            articleListInfo.setError(jsonObject.isNull("error")?"":jsonObject.getString("error"));
				            articleListInfo.setResult(jsonObject.isNull("result")?"":jsonObject.getString("result"));
					            	
				            articleListInfo.setId(artileJsonObject.isNull("id")?0:artileJsonObject.getInt("id"));
				            articleListInfo.setTitle(artileJsonObject.isNull("title")?"":artileJsonObject.getString("title"));
				            articleListInfo.setExcerpt(artileJsonObject.isNull("excerpt")?"":artileJsonObject.getString("excerpt"));
				            articleListInfo.setFeatured_image(artileJsonObject.isNull("featured_image")?"":artileJsonObject.getString("featured_image"));
				            FeaturedImageWInfo featuredImageWInfo = new FeaturedImageWInfo();
				            // When featured_image_w is missing, an empty FeaturedImageWInfo is
				            // stored rather than null.
				            boolean tag = artileJsonObject.isNull("featured_image_w");
				            if (tag != true) {
					            JSONObject featured_image_w = artileJsonObject.getJSONObject("featured_image_w");
					            featuredImageWInfo.setUrl(featured_image_w.getString("url"));
					            featuredImageWInfo.setWidth(featured_image_w.getInt("width"));
					            featuredImageWInfo.setHeight(featured_image_w.getInt("height"));
		
					            articleListInfo.setFeatured_image_w_info(featuredImageWInfo);
				            }
				            else {
				            	articleListInfo.setFeatured_image_w_info(new FeaturedImageWInfo());
				            }
				            articleListInfo.setAuthor(artileJsonObject.isNull("author")?"":artileJsonObject.getString("author"));
				            
				            // author_avatar_id is read as a string and parsed, and a missing id
				            // becomes -1. Any id other than -1 that is at most avatar_list.length
				            // is stored as its decimal string: for example, 3 with 10 entries
				            // gives "3". An id of -1, or a larger one such as 12, uses
				            // author_avatar_path instead.
				            int avatar_id = Integer.parseInt(artileJsonObject.isNull("author_avatar_id")?"-1":artileJsonObject.getString("author_avatar_id"));
				            if ((avatar_id != -1) && (avatar_id <= AvatarInfo.avatar_list.length)) {
				            	articleListInfo.setAuthor_avatar(String.valueOf(avatar_id));
				            }
				            else {
				            	articleListInfo.setAuthor_avatar(artileJsonObject.isNull("author_avatar_path")?"":artileJsonObject.getString("author_avatar_path"));
				            }
				            
				            articleListInfo.setComment_count(artileJsonObject.isNull("comment_count")?0:artileJsonObject.getInt("comment_count"));
				            articleListInfo.setLike_count(artileJsonObject.isNull("like_count")?0:artileJsonObject.getInt("like_count"));
				            articleListInfo.setRead_count(artileJsonObject.isNull("read_count")?0:artileJsonObject.getInt("read_count"));
				            articleListInfo.setDatetime(artileJsonObject.isNull("datetime")?"":artileJsonObject.getString("datetime"));
				            articleListInfo.setType(artileJsonObject.isNull("type")?0:artileJsonObject.getInt("type"));
				            articleListInfo.setAuthor_gender(artileJsonObject.isNull("author_gender")?0:artileJsonObject.getInt("author_gender"));
				            articleListInfo.setAuthor_rank(artileJsonObject.isNull("author_rank")?0:artileJsonObject.getInt("author_rank"));
				            // add to list
				            if (articleListInfo.getType() == 2) {
				            	// Only articles of type 2 are listed. A page where no article has
				            	// that type ends up empty and gets the placeholder below.
				            	listArticleInfo.add(articleListInfo);
				            }
					    }				        	
					}
					else {
						// A false status yields one item holding the server's error string, which
						// onPostExecute parses as JSON to find a message.
						ArticleListInfo articleListInfo = new ArticleListInfo();
						articleListInfo.setStatus(jsonObject.isNull("status")?false:jsonObject.getBoolean("status"));
						articleListInfo.setError(jsonObject.isNull("error")?"":jsonObject.getString("error"));
						listArticleInfo.add(articleListInfo);
					}
	        	}
	        	catch (JSONException e) {
		    		// A parse failure keeps any articles already added; if none were added, the
		    		// placeholder below is used.
		    		e.printStackTrace();
	        	}
	        }
	        // Placeholder with status true and id 0, which onPostExecute reads as "nothing more to
	        // load". This path is also taken when there is no network connection.
	        if (listArticleInfo.size() == 0) {
				ArticleListInfo articleListInfo = new ArticleListInfo();
				articleListInfo.setStatus(true);
				articleListInfo.setId(0);
	            listArticleInfo.add(articleListInfo);
			}
	        return listArticleInfo;
		}

		@Override
		protected void onPostExecute(List<ArticleListInfo> result) {
			// The list is empty only when the server returned no body. A failed load-more rolls
			// currentPage back so the same page is asked for again.
			if (result.size() == 0) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_article_list), Toast.LENGTH_SHORT).show();
         		if (type == PullToRefreshTypeInfo.PULL_DOWN) {
         			mAdapterView.stopRefresh();
         		}
         		else if (type == PullToRefreshTypeInfo.PULL_UP) {
         			mAdapterView.stopLoadMore();
         			--currentPage;
         		}
			}
			else if (result.size() == 1) {
				// This is the placeholder case. On load-more it also disables further load-more
				// until the next refresh re-enables it.
				if ((result.get(0).getStatus() == true) && (result.get(0).getId() == 0)){
					Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_more), Toast.LENGTH_SHORT).show();
					if (type == PullToRefreshTypeInfo.PULL_DOWN) {
						mAdapterView.stopRefresh();
					}
					else if (type == PullToRefreshTypeInfo.PULL_UP) {
						mAdapterView.stopLoadMore();
						mAdapterView.setPullLoadEnable(false);
						--currentPage;
					}
				}
				else if(result.get(0).getStatus() == false) {
					try {
						// The error string is expected to be JSON with a "message" field; any
						// failure while reading it only skips the toast.
						JSONObject jsonError = new JSONObject(result.get(0).getError());
						Toast.makeText(mContext, jsonError.getString("message"), Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Throwable e) {
						// a missing or unreadable error message is ignored
					}
					if (type == PullToRefreshTypeInfo.PULL_DOWN) {
	         			mAdapterView.stopRefresh();
	         		}
	         		else if (type == PullToRefreshTypeInfo.PULL_UP) {
	         			mAdapterView.stopLoadMore();
	         			--currentPage;
	         		}
				}
				else if(result.get(0).getStatus() == true) {
					// A single real article is shown like a full page: a refresh replaces the
					// adapter's items, and a load-more appends them.
					if (type == PullToRefreshTypeInfo.PULL_DOWN) {
						mAdapter.reloadItemTop(result);
						mAdapter.notifyDataSetChanged();
						mAdapterView.stopRefresh();
					}
					else if (type == PullToRefreshTypeInfo.PULL_UP) {
						mAdapter.addItemLast(result);
						mAdapterView.stopLoadMore();
						mAdapter.notifyDataSetChanged();
					}
					// The loading image is hidden only once items have been shown; the error and
					// placeholder branches leave it as it is.
					loading_img.setVisibility(View.GONE);
				}
			}
			else {
				// Two or more items are always articles, because every failure case produces at
				// most one item.
				if (type == PullToRefreshTypeInfo.PULL_DOWN) {
					mAdapter.reloadItemTop(result);
					mAdapter.notifyDataSetChanged();
					mAdapterView.stopRefresh();
					
				}
				else if (type == PullToRefreshTypeInfo.PULL_UP) {
					mAdapter.addItemLast(result);
					mAdapterView.stopLoadMore();
					mAdapter.notifyDataSetChanged();
				}
				loading_img.setVisibility(View.GONE);
			}
		}
    }
}

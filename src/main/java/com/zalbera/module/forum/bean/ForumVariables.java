/*
 * Holder for the variables part of forum replies, with one field for each kind of content. A given
 * reply fills only the fields it carries; the rest stay null, or 0 for the ints. The lists match
 * the element types the forum adapters take: data for hot threads, forum_threadlist for a board's
 * threads, postlist for posts and list for notifications. postinfo and imgattachs describe a post
 * loaded for editing. The nested Forum, ThreadTypes and Thread classes hold board, type and thread
 * details.
 */
package com.zalbera.module.forum.bean;

import com.zalbera.module.person.bean.PersonInfo;

import java.util.List;
import java.util.Map;

/**
 * Variables of every forum reply; each module fills its own part.
 */
public class ForumVariables {
	private String formhash;
	/**
	 * Hot threads, the element type of HotPostChildAdapter.
	 */
	private List<HotPostItem> data;
	private Forum forum;
	/**
	 * A board's threads, the element type of ThreadItemAdapter.
	 */
	private List<ThreadItem> forum_threadlist;
	private ThreadTypes threadtypes;
	/**
	 * Inside this class the simple name Thread means the nested class below, so java.lang.Thread
	 * must be written in full here.
	 */
	private Thread thread;
	/**
	 * Posts of a thread, rendered by PostItemAdapter.
	 */
	private List<Post> postlist;
	/**
	 * Notifications as string maps; NotifyAdapter reads the "note" and "dateline" keys.
	 */
	private List<Map<String, String>> list;
	/**
	 * Both ints stay 0 when a reply omits them.
	 */
	private int count;
	private int perpage;
	/**
	 * Subject and message of a post loaded for editing; its attached pictures are in imgattachs.
	 */
	private PostInfo postinfo;
	private List<ImgAttach> imgattachs;
	/**
	 * Profile data typed as PersonInfo.
	 */
	private PersonInfo space;

	public String getFormhash() {
		return formhash;
	}

	public void setFormhash(String formhash) {
		this.formhash = formhash;
	}

	public List<HotPostItem> getData() {
		return data;
	}

	public void setData(List<HotPostItem> data) {
		this.data = data;
	}

	public Forum getForum() {
		return forum;
	}

	public void setForum(Forum forum) {
		this.forum = forum;
	}

	public List<ThreadItem> getForum_threadlist() {
		return forum_threadlist;
	}

	public void setForum_threadlist(List<ThreadItem> forum_threadlist) {
		this.forum_threadlist = forum_threadlist;
	}

	public ThreadTypes getThreadtypes() {
		return threadtypes;
	}

	public void setThreadtypes(ThreadTypes threadtypes) {
		this.threadtypes = threadtypes;
	}

	public Thread getThread() {
		return thread;
	}

	public void setThread(Thread thread) {
		this.thread = thread;
	}

	public List<Post> getPostlist() {
		return postlist;
	}

	public void setPostlist(List<Post> postlist) {
		this.postlist = postlist;
	}

	public List<Map<String, String>> getList() {
		return list;
	}

	public void setList(List<Map<String, String>> list) {
		this.list = list;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getPerpage() {
		return perpage;
	}

	public void setPerpage(int perpage) {
		this.perpage = perpage;
	}

	public PostInfo getPostinfo() {
		return postinfo;
	}

	public void setPostinfo(PostInfo postinfo) {
		this.postinfo = postinfo;
	}

	public List<ImgAttach> getImgattachs() {
		return imgattachs;
	}

	public void setImgattachs(List<ImgAttach> imgattachs) {
		this.imgattachs = imgattachs;
	}

	public PersonInfo getSpace() {
		return space;
	}

	public void setSpace(PersonInfo space) {
		this.space = space;
	}

	/** the board of a thread list */
	public static class Forum {
		/**
		 * Stays 0 when absent.
		 */
		private int ispostnew;

		public int getIspostnew() {
			return ispostnew;
		}

		public void setIspostnew(int ispostnew) {
			this.ispostnew = ispostnew;
		}
	}

	/** the thread types of a board, id to name */
	public static class ThreadTypes {
		private Map<String, String> types;

		public Map<String, String> getTypes() {
			return types;
		}

		public void setTypes(Map<String, String> types) {
			this.types = types;
		}
	}

	/** the thread being read */
	public static class Thread {
		private String tid;
		private String fid;
		private String forumname;
		private String subject;
		/**
		 * An int here, while views is a String, unlike HotPostItem and ThreadItem where both are
		 * Strings.
		 */
		private int replies;
		private String views;
		private String authorid;
		private String typeid;
		private int isfavthread;
		private String favid;
		private String coverpath;
		/**
		 * Kept as a raw String with no parsing in this class.
		 */
		private String msginfos;

		public String getTid() {
			return tid;
		}

		public void setTid(String tid) {
			this.tid = tid;
		}

		public String getFid() {
			return fid;
		}

		public void setFid(String fid) {
			this.fid = fid;
		}

		public String getForumname() {
			return forumname;
		}

		public void setForumname(String forumname) {
			this.forumname = forumname;
		}

		public String getSubject() {
			return subject;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public int getReplies() {
			return replies;
		}

		public void setReplies(int replies) {
			this.replies = replies;
		}

		public String getViews() {
			return views;
		}

		public void setViews(String views) {
			this.views = views;
		}

		public String getAuthorid() {
			return authorid;
		}

		public void setAuthorid(String authorid) {
			this.authorid = authorid;
		}

		public String getTypeid() {
			return typeid;
		}

		public void setTypeid(String typeid) {
			this.typeid = typeid;
		}

		public int getIsfavthread() {
			return isfavthread;
		}

		public void setIsfavthread(int isfavthread) {
			this.isfavthread = isfavthread;
		}

		public String getFavid() {
			return favid;
		}

		public void setFavid(String favid) {
			this.favid = favid;
		}

		public String getCoverpath() {
			return coverpath;
		}

		public void setCoverpath(String coverpath) {
			this.coverpath = coverpath;
		}

		public String getMsginfos() {
			return msginfos;
		}

		public void setMsginfos(String msginfos) {
			this.msginfos = msginfos;
		}
	}
}

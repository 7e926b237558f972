/*
 * Carries one list entry as String fields set one by one through setters, with no validation.
 * Identity is redefined: equals matches two items by title and newstime ignoring case, and
 * hashCode adds the hashes of those same two strings. Items with identical title and newstime
 * therefore collapse to one entry in a hash-based collection. toString prints most fields in a
 * bracketed key=value form for logging.
 */
package com.zalbera.module.information.bean;

public class InformationItem {
	
	private String classid;
	private String title;
	private String id;
	private String name;
	private String onclick;
	private String firsttitle;
	private String instr;
	private String newstime;
	private String titlepic;
	private String classname;
	private String picnum;
	private String ids;
	private String diggtop;
	private String type;
	private String uri;
	private String plnum;
	private String count;
	private String sort;
	private String is_good;
	private String status;
	private String ztid;
	private String ztname;
	private String moviesay;
	private String smalltext;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getTitlepic() {
		return titlepic;
	}
	public void setTitlepic(String titlepic) {
		this.titlepic = titlepic;
	}
	
	public String getClassname() {
		return classname;
	}
	public void setClassname(String classname) {
		this.classname = classname;
	}
	public String getDiggtop() {
		return diggtop;
	}
	public void setDiggtop(String diggtop) {
		this.diggtop = diggtop;
	}
	public String getSmalltext() {
		return smalltext;
	}
	public void setSmalltext(String smalltext) {
		this.smalltext = smalltext;
	}
	public String getMoviesay() {
		return moviesay;
	}
	public void setMoviesay(String moviesay) {
		this.moviesay = moviesay;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getOnclick() {
		return onclick;
	}
	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}
	public String getFirsttitle() {
		return firsttitle;
	}
	public void setFirsttitle(String firsttitle) {
		this.firsttitle = firsttitle;
	}
	public String getInstr() {
		return instr;
	}
	public void setInstr(String instr) {
		this.instr = instr;
	}
	public String getNewstime() {
		return newstime;
	}
	public void setNewstime(String newstime) {
		this.newstime = newstime;
	}
	
	public String getPicnum() {
		return picnum;
	}
	public void setPicnum(String picnum) {
		this.picnum = picnum;
	}
	public String getIds() {
		return ids;
	}
	public void setIds(String ids) {
		this.ids = ids;
	}
	public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getClassid() {
		return classid;
	}
	public void setClassid(String classid) {
		this.classid = classid;
	}
	public String getPlnum() {
		return plnum;
	}
	public void setPlnum(String commentNum) {
		this.plnum = commentNum;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getSort() {
		return sort;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}
	public String getIs_good() {
		return is_good;
	}
	public void setIs_good(String is_good) {
		this.is_good = is_good;
	}
	public String getZtname() {
		return ztname;
	}
	public void setZtname(String ztname) {
		this.ztname = ztname;
	}
	public String getZtid() {
		return ztid;
	}
	public void setZtid(String ztid) {
		this.ztid = ztid;
	}
	
	/**
	 * The other item's title and newstime must be non-null because methods are called on them;
	 * this item's may be null and then simply fail to match. Every other field, id included, is
	 * ignored. For any argument that is not an InformationItem, null included, the fallback is
	 * Object identity, which gives false.
	 */
	@Override
	public boolean equals(Object o) {
		boolean b=false;
		if(o instanceof InformationItem){
			InformationItem that=(InformationItem)o;
			//比较标题和时间
			b=that.getTitle().equalsIgnoreCase(title)&&that.getNewstime().equalsIgnoreCase(newstime);
		}else{
			b=super.equals(o);
		}
		return b;
	}
	
	
	/**
	 * Requires non-null title and newstime. The sum may overflow and wrap, which does not matter
	 * for hashing; for example title "A" and newstime "B" give 65 + 66 = 131.
	 */
	@Override
	public int hashCode() {
		return title.hashCode()+newstime.hashCode();
	}
	
	/**
	 * name, classname, ztid and ztname are left out of this text, and null fields print as the
	 * word null through string concatenation.
	 */
	@Override
	public String toString() {
		return  "[id="+id+",title="+title+",onclick="+onclick+",firsttitle="+firsttitle+",instr="+instr
				+",newstime="+newstime+",titlepic="+titlepic+",picnum="+picnum+",ids="+ids+",uri="+uri
				+",type="+type+",classid="+classid+",plnum="+plnum+",status="+status+",sort="+sort
				+",is_good="+is_good+",diggtop="+diggtop+",smalltext="+smalltext+",moviesay="+moviesay
				+",count="+count+"]";
	}
}

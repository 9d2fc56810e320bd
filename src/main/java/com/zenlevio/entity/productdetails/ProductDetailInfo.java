/*
 * Holds the product detail payload that fastjson builds from a JSON response: the product itself,
 * its appendant entries, merchant, terms, menus and one page of comments. parseProductDetailInfo
 * is the entry point, and fastjson fills each field from the JSON key named in its @JSONField
 * annotation, so a key missing from the text leaves that field null.
 */
package com.zenlevio.entity.productdetails;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.zenlevio.entity.Page;

import java.io.Serializable;
import java.util.List;

public class ProductDetailInfo implements Serializable{

	public final static String ACTION = "ProductDetailInfo";
	
	/**
	 * Four of the six JSON keys differ from the field names, for example "terms" fills termList
	 * and "comments" fills commentPage. If a key on the server is renamed, its field simply stays
	 * null.
	 */
	@JSONField(name = "product")
	private Product product;

	@JSONField(name = "appendant")
	private List<Appendant> appendantList;

	@JSONField(name = "merchant")
	private ProductMerchant merchant;
	
	@JSONField(name = "terms")
	private List<ProductItem> termList;
	
	@JSONField(name = "menus")
	private List<ProductMenu> menuList;
	
	@JSONField(name = "comments")
	private Page<ProductComment> commentPage;

	private static final long serialVersionUID = 2229977230604825090L;

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public List<Appendant> getAppendantList() {
		return appendantList;
	}

	public void setAppendantList(List<Appendant> appendantList) {
		this.appendantList = appendantList;
	}

	/**
	 * @return the merchant
	 */
	public ProductMerchant getMerchant() {
		return merchant;
	}

	/**
	 * @return the termList
	 */
	public List<ProductItem> getTermList() {
		return termList;
	}

	
	public void setTermList(List<ProductItem> termList) {
		this.termList = termList;
	}

	
	public List<ProductMenu> getMenuList() {
		return menuList;
	}

	
	public void setMenuList(List<ProductMenu> menuList) {
		this.menuList = menuList;
	}

	
	public void setMerchant(ProductMerchant merchant) {
		this.merchant = merchant;
	}

	public Page<ProductComment> getCommentPage() {
		return commentPage;
	}

	public void setCommentPage(Page<ProductComment> commentPage) {
		this.commentPage = commentPage;
	}

	/**
	 * fastjson throws its JSONException on malformed text, and null text yields null rather than
	 * an object, so callers check the result before use.
	 */
	public static ProductDetailInfo parseProductDetailInfo(String content){
		return JSON.parseObject(content, ProductDetailInfo.class);
	}

}

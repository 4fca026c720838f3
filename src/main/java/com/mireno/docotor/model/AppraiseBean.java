/*
 * Response whose data is a list of doctor comments, reusing DocotorDetailBean.Comment.
 */
package com.mireno.docotor.model;

import java.util.List;

public class AppraiseBean extends BaseBean {

	public List<DocotorDetailBean.Comment> data;
}

/*
 * Response whose data is a list of consultation questions, reusing DocotorDetailBean.Question.
 */
package com.mireno.docotor.model;

import java.util.List;

public class ConsultBean extends BaseBean {

	public List<DocotorDetailBean.Question> data;
}

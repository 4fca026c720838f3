/*
 * Response holding filter data: a three-level tree of category, department and disease, plus flat
 * id and name lists for hospital levels and doctor titles.
 */
package com.mireno.docotor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DiseaseTypeBean extends BaseBean {
	/**
	 * category is the root of the tree; hospital and doctor are both lists of LevelOrTitle.
	 */
	public static class Data{
		public List<Category> category;
		public List<LevelOrTitle> hospital;
		public List<LevelOrTitle> doctor;
	}
	
	/**
	 * Parcelable so that an entry can be put into an Intent or Bundle.
	 */
	public static class LevelOrTitle implements Parcelable{
		public String id;
		public String name;

		/**
		 * This is the only constructor. It must read fields in the same order writeToParcel writes
		 * them, id then name, or the values would be swapped.
		 */
		protected LevelOrTitle(Parcel in) {
			id = in.readString();
			name = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(name);
		}

		/**
		 * Android rebuilds parcelled entries through this CREATOR; newArray supplies typed arrays
		 * of the requested size.
		 */
		public static final Creator<LevelOrTitle> CREATOR = new Creator<LevelOrTitle>() {
			@Override
			public LevelOrTitle createFromParcel(Parcel in) {
				return new LevelOrTitle(in);
			}

			@Override
			public LevelOrTitle[] newArray(int size) {
				return new LevelOrTitle[size];
			}
		};
	}

	/**
	 * The three levels share the same fields. Category.son holds Departments and Department.son
	 * holds Diseases, with Disease as the leaf.
	 */
	public static class Category{
		public String ctid;
		public String content;
		public String subtitle;
		public String createtime;
		public String level;
		public String position;
		public List<Department> son;
	}
	
	public static class Department{
		public String ctid;
		public String content;
		public String subtitle;
		public String createtime;
		public String level;
		public String position;
		public List<Disease> son;
	}
	
	public static class Disease{
		public String ctid;
		public String content;
		public String subtitle;
		public String createtime;
		public String level;
		public String position;
	}
	
	
	public Data data;
}

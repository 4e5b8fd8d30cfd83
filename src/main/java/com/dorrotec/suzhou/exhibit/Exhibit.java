/*
 * Serializable holder of one exhibit's details, whose public string fields are read and written
 * directly.
 */
package com.dorrotec.suzhou.exhibit;

import java.io.Serializable;

/*
 * 展品详情信息的javabean
 * */
public class Exhibit implements Serializable{
      /**
       * A fixed version id keeps earlier serialized Exhibit objects readable while it stays the
       * same.
       */
      public static final long serialVersionUID = 1;   
      public String Guid;
      public String Title;
      public String LinkUrl;
      public String CollectionGuid;
      public String Contents;
      public String Matter;
      public String age;
      public String App3D;
      public String SpecificSize;
      public String ThumImg;

}

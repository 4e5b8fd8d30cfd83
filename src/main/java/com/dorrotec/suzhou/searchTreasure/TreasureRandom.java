/*
 * Holds one treasure exhibit as Gson parses it from the random-treasure response. Its getters feed
 * storeAllDetail, and its fields are also set directly within the package.
 */
package com.dorrotec.suzhou.searchTreasure;

public class TreasureRandom {
   /**
    * Field names must match the server's JSON keys exactly, because Gson maps by field name with
    * no annotations here; renaming a field would leave it null after parsing.
    */
   String Description;
   String ExplainWords;
   String Matter;
   String ExhibitTypeName;
   String TwoCode;
   String GameGuid;
   String Guid;
   String Title;
   String ImgUrl;
  
   public String getDescription() {
	return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getExplainWords() {
		return ExplainWords;
	}
	public void setExplainWords(String explainWords) {
		ExplainWords = explainWords;
	}
	public String getMatter() {
		return Matter;
	}
	public void setMatter(String matter) {
		Matter = matter;
	}
	public String getExhibitTypeName() {
		return ExhibitTypeName;
	}
	public void setExhibitTypeName(String exhibitTypeName) {
		ExhibitTypeName = exhibitTypeName;
	}
	public String getTwoCode() {
		return TwoCode;
	}
	public void setTwoCode(String twoCode) {
		TwoCode = twoCode;
	}
	public String getGameGuid() {
		return GameGuid;
	}
	public void setGameGuid(String gameGuid) {
		GameGuid = gameGuid;
	}
	public String getGuid() {
		return Guid;
	}
	public void setGuid(String guid) {
		Guid = guid;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getImgUrl() {
		return ImgUrl;
	}
	public void setImgUrl(String imgUrl) {
		ImgUrl = imgUrl;
	}
 
}

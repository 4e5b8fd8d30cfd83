/*
 * Holds one marker's placement: ids, a name, a symbol reference and type, a center, a normal and a
 * scale on three axes, a source id, an edited flag and raw point bytes. Like the other records, it
 * keeps values exactly as they were set through its getter and setter pairs.
 */
package com.cyvidor.street.offline_mapping;

public class DB_MarkerInfo {
	
	private String MarkerID;
	private String ProjectID;
	private String Name;
	/**
	 * SymbolID has the same name as the key field in DB_MarkerSymbol. Nothing here checks that a
	 * matching symbol exists.
	 */
	private String SymbolID;
	/**
	 * SymbolType here is an int, but the field of the same name in DB_MarkerSymbol is a String, so
	 * comparing the two needs a conversion.
	 */
	private int SymbolType;
	private float CenterX;
	private float CenterY;
	private float CenterZ;
	private float NormalX;
	private float NormalY;
	private float NormalZ;
	/**
	 * Scale fields start at 0, not 1, so a marker built without calling the three scale setters
	 * has zero scale on every axis.
	 */
	private float ScaleX;
	private float ScaleY;
	private float ScaleZ;
	private String SouceID;
	/**
	 * Edited is an int that defaults to 0, and any int value is accepted.
	 */
	private int Edited;
	/**
	 * Like the facade point data, this array is kept and returned by reference, not copied.
	 */
	private byte[] Points;
	
	public int getSymbolType() {
		return SymbolType;
	}
	public void setSymbolType(int symbolType) {
		SymbolType = symbolType;
	}
	public String getMarkerID() {
		return MarkerID;
	}
	public void setMarkerID(String markerID) {
		MarkerID = markerID;
	}
	public String getProjectID() {
		return ProjectID;
	}
	public void setProjectID(String projectID) {
		ProjectID = projectID;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getSymbolID() {
		return SymbolID;
	}
	public void setSymbolID(String symbolID) {
		SymbolID = symbolID;
	}
	public float getCenterX() {
		return CenterX;
	}
	public void setCenterX(float centerX) {
		CenterX = centerX;
	}
	public float getCenterY() {
		return CenterY;
	}
	public void setCenterY(float centerY) {
		CenterY = centerY;
	}
	public float getCenterZ() {
		return CenterZ;
	}
	public void setCenterZ(float centerZ) {
		CenterZ = centerZ;
	}
	public float getNormalX() {
		return NormalX;
	}
	public void setNormalX(float normalX) {
		NormalX = normalX;
	}
	public float getNormalY() {
		return NormalY;
	}
	public void setNormalY(float normalY) {
		NormalY = normalY;
	}
	public float getNormalZ() {
		return NormalZ;
	}
	public void setNormalZ(float normalZ) {
		NormalZ = normalZ;
	}
	public float getScaleX() {
		return ScaleX;
	}
	public void setScaleX(float scaleX) {
		ScaleX = scaleX;
	}
	public float getScaleY() {
		return ScaleY;
	}
	public void setScaleY(float scaleY) {
		ScaleY = scaleY;
	}
	public float getScaleZ() {
		return ScaleZ;
	}
	public void setScaleZ(float scaleZ) {
		ScaleZ = scaleZ;
	}
	public String getSouceID() {
		return SouceID;
	}
	public void setSouceID(String souceID) {
		SouceID = souceID;
	}
	public int getEdited() {
		return Edited;
	}
	public void setEdited(int edited) {
		Edited = edited;
	}
	public byte[] getPoints() {
		return Points;
	}
	public void setPoints(byte[] points) {
		Points = points;
	}
	

}

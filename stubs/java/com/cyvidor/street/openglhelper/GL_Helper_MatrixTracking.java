// Stand-in for the panorama SDK's matrix-tracking GL wrapper (part of its renderer). It hands
// every GL10 and GL11 call on unchanged to the GL it wraps; GL_Helper_Projector reads the
// matrices back through GL11.glGetFloatv, so nothing is recorded here.
package com.cyvidor.street.openglhelper;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GL_Helper_MatrixTracking implements GL10, GL11 {
	private final GL10 gl10;
	private final GL11 gl11;

	public GL_Helper_MatrixTracking(GL gl) {
		gl10 = (GL10) gl;
		gl11 = gl instanceof GL11 ? (GL11) gl : null;
	}

	public void glActiveTexture(int p0) { gl10.glActiveTexture(p0); }
	public void glAlphaFunc(int p0, float p1) { gl10.glAlphaFunc(p0, p1); }
	public void glAlphaFuncx(int p0, int p1) { gl10.glAlphaFuncx(p0, p1); }
	public void glBindTexture(int p0, int p1) { gl10.glBindTexture(p0, p1); }
	public void glBlendFunc(int p0, int p1) { gl10.glBlendFunc(p0, p1); }
	public void glClear(int p0) { gl10.glClear(p0); }
	public void glClearColor(float p0, float p1, float p2, float p3) { gl10.glClearColor(p0, p1, p2, p3); }
	public void glClearColorx(int p0, int p1, int p2, int p3) { gl10.glClearColorx(p0, p1, p2, p3); }
	public void glClearDepthf(float p0) { gl10.glClearDepthf(p0); }
	public void glClearDepthx(int p0) { gl10.glClearDepthx(p0); }
	public void glClearStencil(int p0) { gl10.glClearStencil(p0); }
	public void glClientActiveTexture(int p0) { gl10.glClientActiveTexture(p0); }
	public void glColor4f(float p0, float p1, float p2, float p3) { gl10.glColor4f(p0, p1, p2, p3); }
	public void glColor4x(int p0, int p1, int p2, int p3) { gl10.glColor4x(p0, p1, p2, p3); }
	public void glColorMask(boolean p0, boolean p1, boolean p2, boolean p3) { gl10.glColorMask(p0, p1, p2, p3); }
	public void glColorPointer(int p0, int p1, int p2, Buffer p3) { gl10.glColorPointer(p0, p1, p2, p3); }
	public void glCompressedTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, Buffer p7) { gl10.glCompressedTexImage2D(p0, p1, p2, p3, p4, p5, p6, p7); }
	public void glCompressedTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, Buffer p8) { gl10.glCompressedTexSubImage2D(p0, p1, p2, p3, p4, p5, p6, p7, p8); }
	public void glCopyTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7) { gl10.glCopyTexImage2D(p0, p1, p2, p3, p4, p5, p6, p7); }
	public void glCopyTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7) { gl10.glCopyTexSubImage2D(p0, p1, p2, p3, p4, p5, p6, p7); }
	public void glCullFace(int p0) { gl10.glCullFace(p0); }
	public void glDeleteTextures(int p0, int[] p1, int p2) { gl10.glDeleteTextures(p0, p1, p2); }
	public void glDeleteTextures(int p0, IntBuffer p1) { gl10.glDeleteTextures(p0, p1); }
	public void glDepthFunc(int p0) { gl10.glDepthFunc(p0); }
	public void glDepthMask(boolean p0) { gl10.glDepthMask(p0); }
	public void glDepthRangef(float p0, float p1) { gl10.glDepthRangef(p0, p1); }
	public void glDepthRangex(int p0, int p1) { gl10.glDepthRangex(p0, p1); }
	public void glDisable(int p0) { gl10.glDisable(p0); }
	public void glDisableClientState(int p0) { gl10.glDisableClientState(p0); }
	public void glDrawArrays(int p0, int p1, int p2) { gl10.glDrawArrays(p0, p1, p2); }
	public void glDrawElements(int p0, int p1, int p2, Buffer p3) { gl10.glDrawElements(p0, p1, p2, p3); }
	public void glEnable(int p0) { gl10.glEnable(p0); }
	public void glEnableClientState(int p0) { gl10.glEnableClientState(p0); }
	public void glFinish() { gl10.glFinish(); }
	public void glFlush() { gl10.glFlush(); }
	public void glFogf(int p0, float p1) { gl10.glFogf(p0, p1); }
	public void glFogfv(int p0, float[] p1, int p2) { gl10.glFogfv(p0, p1, p2); }
	public void glFogfv(int p0, FloatBuffer p1) { gl10.glFogfv(p0, p1); }
	public void glFogx(int p0, int p1) { gl10.glFogx(p0, p1); }
	public void glFogxv(int p0, int[] p1, int p2) { gl10.glFogxv(p0, p1, p2); }
	public void glFogxv(int p0, IntBuffer p1) { gl10.glFogxv(p0, p1); }
	public void glFrontFace(int p0) { gl10.glFrontFace(p0); }
	public void glFrustumf(float p0, float p1, float p2, float p3, float p4, float p5) { gl10.glFrustumf(p0, p1, p2, p3, p4, p5); }
	public void glFrustumx(int p0, int p1, int p2, int p3, int p4, int p5) { gl10.glFrustumx(p0, p1, p2, p3, p4, p5); }
	public void glGenTextures(int p0, int[] p1, int p2) { gl10.glGenTextures(p0, p1, p2); }
	public void glGenTextures(int p0, IntBuffer p1) { gl10.glGenTextures(p0, p1); }
	public int glGetError() { return gl10.glGetError(); }
	public void glGetIntegerv(int p0, int[] p1, int p2) { gl10.glGetIntegerv(p0, p1, p2); }
	public void glGetIntegerv(int p0, IntBuffer p1) { gl10.glGetIntegerv(p0, p1); }
	public String glGetString(int p0) { return gl10.glGetString(p0); }
	public void glHint(int p0, int p1) { gl10.glHint(p0, p1); }
	public void glLightModelf(int p0, float p1) { gl10.glLightModelf(p0, p1); }
	public void glLightModelfv(int p0, float[] p1, int p2) { gl10.glLightModelfv(p0, p1, p2); }
	public void glLightModelfv(int p0, FloatBuffer p1) { gl10.glLightModelfv(p0, p1); }
	public void glLightModelx(int p0, int p1) { gl10.glLightModelx(p0, p1); }
	public void glLightModelxv(int p0, int[] p1, int p2) { gl10.glLightModelxv(p0, p1, p2); }
	public void glLightModelxv(int p0, IntBuffer p1) { gl10.glLightModelxv(p0, p1); }
	public void glLightf(int p0, int p1, float p2) { gl10.glLightf(p0, p1, p2); }
	public void glLightfv(int p0, int p1, float[] p2, int p3) { gl10.glLightfv(p0, p1, p2, p3); }
	public void glLightfv(int p0, int p1, FloatBuffer p2) { gl10.glLightfv(p0, p1, p2); }
	public void glLightx(int p0, int p1, int p2) { gl10.glLightx(p0, p1, p2); }
	public void glLightxv(int p0, int p1, int[] p2, int p3) { gl10.glLightxv(p0, p1, p2, p3); }
	public void glLightxv(int p0, int p1, IntBuffer p2) { gl10.glLightxv(p0, p1, p2); }
	public void glLineWidth(float p0) { gl10.glLineWidth(p0); }
	public void glLineWidthx(int p0) { gl10.glLineWidthx(p0); }
	public void glLoadIdentity() { gl10.glLoadIdentity(); }
	public void glLoadMatrixf(float[] p0, int p1) { gl10.glLoadMatrixf(p0, p1); }
	public void glLoadMatrixf(FloatBuffer p0) { gl10.glLoadMatrixf(p0); }
	public void glLoadMatrixx(int[] p0, int p1) { gl10.glLoadMatrixx(p0, p1); }
	public void glLoadMatrixx(IntBuffer p0) { gl10.glLoadMatrixx(p0); }
	public void glLogicOp(int p0) { gl10.glLogicOp(p0); }
	public void glMaterialf(int p0, int p1, float p2) { gl10.glMaterialf(p0, p1, p2); }
	public void glMaterialfv(int p0, int p1, float[] p2, int p3) { gl10.glMaterialfv(p0, p1, p2, p3); }
	public void glMaterialfv(int p0, int p1, FloatBuffer p2) { gl10.glMaterialfv(p0, p1, p2); }
	public void glMaterialx(int p0, int p1, int p2) { gl10.glMaterialx(p0, p1, p2); }
	public void glMaterialxv(int p0, int p1, int[] p2, int p3) { gl10.glMaterialxv(p0, p1, p2, p3); }
	public void glMaterialxv(int p0, int p1, IntBuffer p2) { gl10.glMaterialxv(p0, p1, p2); }
	public void glMatrixMode(int p0) { gl10.glMatrixMode(p0); }
	public void glMultMatrixf(float[] p0, int p1) { gl10.glMultMatrixf(p0, p1); }
	public void glMultMatrixf(FloatBuffer p0) { gl10.glMultMatrixf(p0); }
	public void glMultMatrixx(int[] p0, int p1) { gl10.glMultMatrixx(p0, p1); }
	public void glMultMatrixx(IntBuffer p0) { gl10.glMultMatrixx(p0); }
	public void glMultiTexCoord4f(int p0, float p1, float p2, float p3, float p4) { gl10.glMultiTexCoord4f(p0, p1, p2, p3, p4); }
	public void glMultiTexCoord4x(int p0, int p1, int p2, int p3, int p4) { gl10.glMultiTexCoord4x(p0, p1, p2, p3, p4); }
	public void glNormal3f(float p0, float p1, float p2) { gl10.glNormal3f(p0, p1, p2); }
	public void glNormal3x(int p0, int p1, int p2) { gl10.glNormal3x(p0, p1, p2); }
	public void glNormalPointer(int p0, int p1, Buffer p2) { gl10.glNormalPointer(p0, p1, p2); }
	public void glOrthof(float p0, float p1, float p2, float p3, float p4, float p5) { gl10.glOrthof(p0, p1, p2, p3, p4, p5); }
	public void glOrthox(int p0, int p1, int p2, int p3, int p4, int p5) { gl10.glOrthox(p0, p1, p2, p3, p4, p5); }
	public void glPixelStorei(int p0, int p1) { gl10.glPixelStorei(p0, p1); }
	public void glPointSize(float p0) { gl10.glPointSize(p0); }
	public void glPointSizex(int p0) { gl10.glPointSizex(p0); }
	public void glPolygonOffset(float p0, float p1) { gl10.glPolygonOffset(p0, p1); }
	public void glPolygonOffsetx(int p0, int p1) { gl10.glPolygonOffsetx(p0, p1); }
	public void glPopMatrix() { gl10.glPopMatrix(); }
	public void glPushMatrix() { gl10.glPushMatrix(); }
	public void glReadPixels(int p0, int p1, int p2, int p3, int p4, int p5, Buffer p6) { gl10.glReadPixels(p0, p1, p2, p3, p4, p5, p6); }
	public void glRotatef(float p0, float p1, float p2, float p3) { gl10.glRotatef(p0, p1, p2, p3); }
	public void glRotatex(int p0, int p1, int p2, int p3) { gl10.glRotatex(p0, p1, p2, p3); }
	public void glSampleCoverage(float p0, boolean p1) { gl10.glSampleCoverage(p0, p1); }
	public void glSampleCoveragex(int p0, boolean p1) { gl10.glSampleCoveragex(p0, p1); }
	public void glScalef(float p0, float p1, float p2) { gl10.glScalef(p0, p1, p2); }
	public void glScalex(int p0, int p1, int p2) { gl10.glScalex(p0, p1, p2); }
	public void glScissor(int p0, int p1, int p2, int p3) { gl10.glScissor(p0, p1, p2, p3); }
	public void glShadeModel(int p0) { gl10.glShadeModel(p0); }
	public void glStencilFunc(int p0, int p1, int p2) { gl10.glStencilFunc(p0, p1, p2); }
	public void glStencilMask(int p0) { gl10.glStencilMask(p0); }
	public void glStencilOp(int p0, int p1, int p2) { gl10.glStencilOp(p0, p1, p2); }
	public void glTexCoordPointer(int p0, int p1, int p2, Buffer p3) { gl10.glTexCoordPointer(p0, p1, p2, p3); }
	public void glTexEnvf(int p0, int p1, float p2) { gl10.glTexEnvf(p0, p1, p2); }
	public void glTexEnvfv(int p0, int p1, float[] p2, int p3) { gl10.glTexEnvfv(p0, p1, p2, p3); }
	public void glTexEnvfv(int p0, int p1, FloatBuffer p2) { gl10.glTexEnvfv(p0, p1, p2); }
	public void glTexEnvx(int p0, int p1, int p2) { gl10.glTexEnvx(p0, p1, p2); }
	public void glTexEnvxv(int p0, int p1, int[] p2, int p3) { gl10.glTexEnvxv(p0, p1, p2, p3); }
	public void glTexEnvxv(int p0, int p1, IntBuffer p2) { gl10.glTexEnvxv(p0, p1, p2); }
	public void glTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, Buffer p8) { gl10.glTexImage2D(p0, p1, p2, p3, p4, p5, p6, p7, p8); }
	public void glTexParameterf(int p0, int p1, float p2) { gl10.glTexParameterf(p0, p1, p2); }
	public void glTexParameterx(int p0, int p1, int p2) { gl10.glTexParameterx(p0, p1, p2); }
	public void glTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, Buffer p8) { gl10.glTexSubImage2D(p0, p1, p2, p3, p4, p5, p6, p7, p8); }
	public void glTranslatef(float p0, float p1, float p2) { gl10.glTranslatef(p0, p1, p2); }
	public void glTranslatex(int p0, int p1, int p2) { gl10.glTranslatex(p0, p1, p2); }
	public void glVertexPointer(int p0, int p1, int p2, Buffer p3) { gl10.glVertexPointer(p0, p1, p2, p3); }
	public void glViewport(int p0, int p1, int p2, int p3) { gl10.glViewport(p0, p1, p2, p3); }
	public void glGetPointerv(int p0, Buffer[] p1) { gl11.glGetPointerv(p0, p1); }
	public void glBindBuffer(int p0, int p1) { gl11.glBindBuffer(p0, p1); }
	public void glBufferData(int p0, int p1, Buffer p2, int p3) { gl11.glBufferData(p0, p1, p2, p3); }
	public void glBufferSubData(int p0, int p1, int p2, Buffer p3) { gl11.glBufferSubData(p0, p1, p2, p3); }
	public void glClipPlanef(int p0, float[] p1, int p2) { gl11.glClipPlanef(p0, p1, p2); }
	public void glClipPlanef(int p0, FloatBuffer p1) { gl11.glClipPlanef(p0, p1); }
	public void glClipPlanex(int p0, int[] p1, int p2) { gl11.glClipPlanex(p0, p1, p2); }
	public void glClipPlanex(int p0, IntBuffer p1) { gl11.glClipPlanex(p0, p1); }
	public void glColor4ub(byte p0, byte p1, byte p2, byte p3) { gl11.glColor4ub(p0, p1, p2, p3); }
	public void glColorPointer(int p0, int p1, int p2, int p3) { gl11.glColorPointer(p0, p1, p2, p3); }
	public void glDeleteBuffers(int p0, int[] p1, int p2) { gl11.glDeleteBuffers(p0, p1, p2); }
	public void glDeleteBuffers(int p0, IntBuffer p1) { gl11.glDeleteBuffers(p0, p1); }
	public void glDrawElements(int p0, int p1, int p2, int p3) { gl11.glDrawElements(p0, p1, p2, p3); }
	public void glGenBuffers(int p0, int[] p1, int p2) { gl11.glGenBuffers(p0, p1, p2); }
	public void glGenBuffers(int p0, IntBuffer p1) { gl11.glGenBuffers(p0, p1); }
	public void glGetBooleanv(int p0, boolean[] p1, int p2) { gl11.glGetBooleanv(p0, p1, p2); }
	public void glGetBooleanv(int p0, IntBuffer p1) { gl11.glGetBooleanv(p0, p1); }
	public void glGetBufferParameteriv(int p0, int p1, int[] p2, int p3) { gl11.glGetBufferParameteriv(p0, p1, p2, p3); }
	public void glGetBufferParameteriv(int p0, int p1, IntBuffer p2) { gl11.glGetBufferParameteriv(p0, p1, p2); }
	public void glGetClipPlanef(int p0, float[] p1, int p2) { gl11.glGetClipPlanef(p0, p1, p2); }
	public void glGetClipPlanef(int p0, FloatBuffer p1) { gl11.glGetClipPlanef(p0, p1); }
	public void glGetClipPlanex(int p0, int[] p1, int p2) { gl11.glGetClipPlanex(p0, p1, p2); }
	public void glGetClipPlanex(int p0, IntBuffer p1) { gl11.glGetClipPlanex(p0, p1); }
	public void glGetFixedv(int p0, int[] p1, int p2) { gl11.glGetFixedv(p0, p1, p2); }
	public void glGetFixedv(int p0, IntBuffer p1) { gl11.glGetFixedv(p0, p1); }
	public void glGetFloatv(int p0, float[] p1, int p2) { gl11.glGetFloatv(p0, p1, p2); }
	public void glGetFloatv(int p0, FloatBuffer p1) { gl11.glGetFloatv(p0, p1); }
	public void glGetLightfv(int p0, int p1, float[] p2, int p3) { gl11.glGetLightfv(p0, p1, p2, p3); }
	public void glGetLightfv(int p0, int p1, FloatBuffer p2) { gl11.glGetLightfv(p0, p1, p2); }
	public void glGetLightxv(int p0, int p1, int[] p2, int p3) { gl11.glGetLightxv(p0, p1, p2, p3); }
	public void glGetLightxv(int p0, int p1, IntBuffer p2) { gl11.glGetLightxv(p0, p1, p2); }
	public void glGetMaterialfv(int p0, int p1, float[] p2, int p3) { gl11.glGetMaterialfv(p0, p1, p2, p3); }
	public void glGetMaterialfv(int p0, int p1, FloatBuffer p2) { gl11.glGetMaterialfv(p0, p1, p2); }
	public void glGetMaterialxv(int p0, int p1, int[] p2, int p3) { gl11.glGetMaterialxv(p0, p1, p2, p3); }
	public void glGetMaterialxv(int p0, int p1, IntBuffer p2) { gl11.glGetMaterialxv(p0, p1, p2); }
	public void glGetTexEnviv(int p0, int p1, int[] p2, int p3) { gl11.glGetTexEnviv(p0, p1, p2, p3); }
	public void glGetTexEnviv(int p0, int p1, IntBuffer p2) { gl11.glGetTexEnviv(p0, p1, p2); }
	public void glGetTexEnvxv(int p0, int p1, int[] p2, int p3) { gl11.glGetTexEnvxv(p0, p1, p2, p3); }
	public void glGetTexEnvxv(int p0, int p1, IntBuffer p2) { gl11.glGetTexEnvxv(p0, p1, p2); }
	public void glGetTexParameterfv(int p0, int p1, float[] p2, int p3) { gl11.glGetTexParameterfv(p0, p1, p2, p3); }
	public void glGetTexParameterfv(int p0, int p1, FloatBuffer p2) { gl11.glGetTexParameterfv(p0, p1, p2); }
	public void glGetTexParameteriv(int p0, int p1, int[] p2, int p3) { gl11.glGetTexParameteriv(p0, p1, p2, p3); }
	public void glGetTexParameteriv(int p0, int p1, IntBuffer p2) { gl11.glGetTexParameteriv(p0, p1, p2); }
	public void glGetTexParameterxv(int p0, int p1, int[] p2, int p3) { gl11.glGetTexParameterxv(p0, p1, p2, p3); }
	public void glGetTexParameterxv(int p0, int p1, IntBuffer p2) { gl11.glGetTexParameterxv(p0, p1, p2); }
	public boolean glIsBuffer(int p0) { return gl11.glIsBuffer(p0); }
	public boolean glIsEnabled(int p0) { return gl11.glIsEnabled(p0); }
	public boolean glIsTexture(int p0) { return gl11.glIsTexture(p0); }
	public void glNormalPointer(int p0, int p1, int p2) { gl11.glNormalPointer(p0, p1, p2); }
	public void glPointParameterf(int p0, float p1) { gl11.glPointParameterf(p0, p1); }
	public void glPointParameterfv(int p0, float[] p1, int p2) { gl11.glPointParameterfv(p0, p1, p2); }
	public void glPointParameterfv(int p0, FloatBuffer p1) { gl11.glPointParameterfv(p0, p1); }
	public void glPointParameterx(int p0, int p1) { gl11.glPointParameterx(p0, p1); }
	public void glPointParameterxv(int p0, int[] p1, int p2) { gl11.glPointParameterxv(p0, p1, p2); }
	public void glPointParameterxv(int p0, IntBuffer p1) { gl11.glPointParameterxv(p0, p1); }
	public void glPointSizePointerOES(int p0, int p1, Buffer p2) { gl11.glPointSizePointerOES(p0, p1, p2); }
	public void glTexCoordPointer(int p0, int p1, int p2, int p3) { gl11.glTexCoordPointer(p0, p1, p2, p3); }
	public void glTexEnvi(int p0, int p1, int p2) { gl11.glTexEnvi(p0, p1, p2); }
	public void glTexEnviv(int p0, int p1, int[] p2, int p3) { gl11.glTexEnviv(p0, p1, p2, p3); }
	public void glTexEnviv(int p0, int p1, IntBuffer p2) { gl11.glTexEnviv(p0, p1, p2); }
	public void glTexParameterfv(int p0, int p1, float[] p2, int p3) { gl11.glTexParameterfv(p0, p1, p2, p3); }
	public void glTexParameterfv(int p0, int p1, FloatBuffer p2) { gl11.glTexParameterfv(p0, p1, p2); }
	public void glTexParameteri(int p0, int p1, int p2) { gl11.glTexParameteri(p0, p1, p2); }
	public void glTexParameteriv(int p0, int p1, int[] p2, int p3) { gl11.glTexParameteriv(p0, p1, p2, p3); }
	public void glTexParameteriv(int p0, int p1, IntBuffer p2) { gl11.glTexParameteriv(p0, p1, p2); }
	public void glTexParameterxv(int p0, int p1, int[] p2, int p3) { gl11.glTexParameterxv(p0, p1, p2, p3); }
	public void glTexParameterxv(int p0, int p1, IntBuffer p2) { gl11.glTexParameterxv(p0, p1, p2); }
	public void glVertexPointer(int p0, int p1, int p2, int p3) { gl11.glVertexPointer(p0, p1, p2, p3); }
}

package com.baidu.pcsdemo;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f02026d;
    }
    public static final class id {
        public static final int btnaccesstoken=0x7f0d01fb;
        public static final int btncopy=0x7f0d0207;
        public static final int btndelete=0x7f0d0204;
        public static final int btndiff=0x7f0d0206;
        public static final int btndownload=0x7f0d01ff;
        public static final int btnlist=0x7f0d01fe;
        public static final int btnlogout=0x7f0d0208;
        public static final int btnmeta=0x7f0d0201;
        public static final int btnmkdir=0x7f0d01fd;
        public static final int btnmove=0x7f0d0203;
        public static final int btnquota=0x7f0d01fc;
        public static final int btnsearch=0x7f0d0200;
        public static final int btnthumbnail=0x7f0d0202;
        public static final int btnupload=0x7f0d0205;
        public static final int imageView1=0x7f0d01fa;
    }
    public static final class layout {
        public static final int main=0x7f03008c;
    }
}

-- 考勤分析模块用到的表（MariaDB）。日期、时间与 e-cology 建模表一样以文本保存。
-- 重复执行会清空重建。

-- e-cology 人员
drop table if exists hrmresource;
create table hrmresource (id int primary key, departmentid int, subcompanyid1 int, jobtitle int, status int);

-- e-cology 部门
drop table if exists hrmdepartment;
create table hrmdepartment (id int primary key, supdepid int);

-- e-cology 打卡记录
drop table if exists hrmschedulesign;
create table hrmschedulesign (id int auto_increment primary key, userid int, signdate varchar(10), signtime varchar(8), isincom int);

-- e-cology 建模模块
drop table if exists modeinfo;
create table modeinfo (id int primary key, formid int);

-- e-cology 表单
drop table if exists workflow_bill;
create table workflow_bill (id int primary key, tablename varchar(100));

-- 排班结果
drop table if exists uf_pbjg;
create table uf_pbjg (id int auto_increment primary key, pblx varchar(200), pbdx varchar(200), bcrq varchar(200), bcxx varchar(200), pbgl varchar(200), rqlx varchar(200), sfxx varchar(200));

-- 日历（排班的 pbgl 关联的日历，各日期的日期类型）
drop table if exists uf_jcl_kq_rlxx;
create table uf_jcl_kq_rlxx (id int auto_increment primary key, rlmc varchar(200), nd varchar(200), rq varchar(200), rqlx varchar(200));

-- 班次
drop table if exists uf_jcl_kq_bcxx;
create table uf_jcl_kq_bcxx (id int auto_increment primary key, edsc varchar(200), zgzsc varchar(200), bcsdxx varchar(200), sfdx varchar(200), sfkt varchar(200), btgz varchar(200), fgsjd varchar(200), zddxfz varchar(200), dxhs varchar(200));

-- 班次时段
drop table if exists uf_jcl_kq_bcxx_dt1;
create table uf_jcl_kq_bcxx_dt1 (id int auto_increment primary key, mainid varchar(200), bdlx varchar(200), kssj varchar(200), jssj varchar(200), ksdk varchar(200), jsdk varchar(200), tqdkfzs varchar(200), thdkfzs varchar(200), edxss varchar(200));

-- 考勤项目
drop table if exists uf_jcl_kq_kqxm;
create table uf_jcl_kq_kqxm (id int auto_increment primary key, mc varchar(200), xmlx varchar(200), zysd varchar(200), zxhsl varchar(200), zdhsl varchar(200), bddrqlx varchar(200), hsl varchar(200), hsdw varchar(200), lgsbxydk varchar(200), tqlghlfzs varchar(200), fgsbxydk varchar(200), thfghlfzs varchar(200), tybcndbjlhbjs varchar(200), zdycbcndfgzsd varchar(200), zdycrqqjndxxb varchar(200), ksjbbxydk varchar(200), jsjbbxydk varchar(200), tqdkyxfzs varchar(200), thdkyxfzs varchar(200), jbwdhlfzs varchar(200), jbzzhlfzs varchar(200), tqdkjrjb varchar(200), thdkjrjb varchar(200), jbscbdccsqsc varchar(200), zdkcjcxxsc varchar(200), ccclfs varchar(200), rzdjbxss varchar(200), yzdjbxss varchar(200), zzdjbxss varchar(200), jbzdzjqye varchar(200), jbqsfzs varchar(200), ccqszhdhsfzs varchar(200));

-- 考勤方案
drop table if exists uf_jcl_kq_kqfa;
create table uf_jcl_kq_kqfa (id int auto_increment primary key);

-- 考勤方案的考勤项目
drop table if exists uf_jcl_kq_kqfa_dt1;
create table uf_jcl_kq_kqfa_dt1 (id int auto_increment primary key, mainid varchar(200), kqxm varchar(200));

-- 适用组织：建模表单 modeid 的数据 dataid 适用于对象 dx（dxlx 0 人员，1 部门，2 分部），有效期 ksrq~jsrq
drop table if exists uf_jcl_kq_syzz;
create table uf_jcl_kq_syzz (id int auto_increment primary key, modeid varchar(200), dataid varchar(200), dxlx varchar(200), dx varchar(200), ksrq varchar(200), jsrq varchar(200));

-- 请假
drop table if exists uf_jcl_kq_qjjl;
create table uf_jcl_kq_qjjl (id int auto_increment primary key, qjry varchar(200), jqlx varchar(200), cxjqj varchar(200));

-- 请假明细
drop table if exists uf_jcl_kq_qjjl_dt1;
create table uf_jcl_kq_qjjl_dt1 (id int auto_increment primary key, mainid varchar(200), ksrq varchar(200), kssj varchar(200), jsrq varchar(200), jssj varchar(200), qjsc varchar(200), qtj varchar(200), btj varchar(200), cxqj varchar(200));

-- 出差
drop table if exists uf_jcl_kq_ccjl;
create table uf_jcl_kq_ccjl (id int auto_increment primary key, cclx varchar(200), ccsd varchar(200));

-- 出差明细
drop table if exists uf_jcl_kq_ccjl_dt1;
create table uf_jcl_kq_ccjl_dt1 (id int auto_increment primary key, mainid varchar(200), ccr varchar(200), ksrq varchar(200), jsrq varchar(200), kssj varchar(200), jssj varchar(200), ccsc varchar(200), qtcc varchar(200), btcc varchar(200), cxcc varchar(200));

-- 加班计划
drop table if exists uf_jcl_kq_jbjh;
create table uf_jcl_kq_jbjh (id int auto_increment primary key, jblx varchar(200));

-- 加班计划明细
drop table if exists uf_jcl_kq_jbjh_dt1;
create table uf_jcl_kq_jbjh_dt1 (id int auto_increment primary key, mainid varchar(200), jbry varchar(200), ksrq varchar(200), kssj varchar(200), jsrq varchar(200), jssj varchar(200), jbsc varchar(200), jbcx varchar(200));

-- 加班结果
drop table if exists uf_jcl_kq_jbjg;
create table uf_jcl_kq_jbjg (id int auto_increment primary key, szjg varchar(200), jbry varchar(200), sjksrq varchar(200), jbjgly varchar(200), sjjsrq varchar(200), sjkssj varchar(200), sjjssj varchar(200), sjjbsc varchar(200), jblx varchar(200), zt varchar(200), lyid varchar(200));

-- 假期余额
drop table if exists uf_jcl_kq_jqye;
create table uf_jcl_kq_jqye (id int auto_increment primary key, ygid varchar(200), hqrq varchar(200), jqed varchar(200), lyid varchar(200));

-- 考勤结果
drop table if exists uf_jcl_kq_cqjg;
create table uf_jcl_kq_cqjg (id int auto_increment primary key, szjg varchar(200), ygid varchar(200), fbid varchar(200), bm varchar(200), zw varchar(200), rq varchar(200), bc varchar(200), bcbdxx varchar(200), cqzt varchar(200), cqsc varchar(200), xm1 varchar(200), xm2 varchar(200), xm3 varchar(200), xm4 varchar(200), xm5 varchar(200), xm6 varchar(200), xm7 varchar(200), xm8 varchar(200), sc1 varchar(200), sc2 varchar(200), sc3 varchar(200), sc4 varchar(200), sc5 varchar(200), sc6 varchar(200), sc7 varchar(200), sc8 varchar(200), j1 varchar(200), c1 varchar(200), j2 varchar(200), c2 varchar(200), j3 varchar(200), c3 varchar(200), j4 varchar(200), c4 varchar(200), j5 varchar(200), c5 varchar(200), j6 varchar(200), c6 varchar(200), j7 varchar(200), c7 varchar(200), j8 varchar(200), c8 varchar(200), sjzt varchar(200), fxrq varchar(200), formmodeid varchar(200), modeuuid varchar(200), modedatacreater varchar(200), modedatacreatertype varchar(200), modedatacreatedate varchar(200), modedatacreatetime varchar(200), rqlx varchar(200), sfxx varchar(200));

-- 考勤周期名称
drop table if exists uf_jcl_kq_kqzqmc;
create table uf_jcl_kq_kqzqmc (id int auto_increment primary key);

-- 考勤周期
drop table if exists uf_jcl_kq_kqzq;
create table uf_jcl_kq_kqzq (id int auto_increment primary key, nd int, mc varchar(200), yf int, zt varchar(200), gzrq varchar(200), gzsj varchar(200));

-- 考勤周期特殊部门
drop table if exists uf_jcl_kq_kqzq_dt1;
create table uf_jcl_kq_kqzq_dt1 (id int auto_increment primary key, mainid varchar(200), zt varchar(200), tsbm varchar(200), gzrq varchar(200), gzsj varchar(200));

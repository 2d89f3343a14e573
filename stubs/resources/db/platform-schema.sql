-- Stand-in for the platform's tables that the module reads and writes.
create table if not exists sys_user (id varchar(32) primary key, username varchar(100), realname varchar(100), password varchar(255),
    email varchar(100), activiti_sync int default 0);
create table if not exists sys_role (id varchar(32) primary key, role_name varchar(100), role_code varchar(100), tenant_id int);
create table if not exists sys_user_role (id varchar(32) primary key, user_id varchar(32), role_id varchar(32));
create table if not exists sys_depart (id varchar(32) primary key, depart_name varchar(100), org_code varchar(64), tenant_id int);
create table if not exists sys_user_depart (id varchar(32) primary key, user_id varchar(32), dep_id varchar(32));
create table if not exists sys_position (id varchar(32) primary key, name varchar(100), code varchar(100), tenant_id int);
create table if not exists sys_user_position (id varchar(32) primary key, user_id varchar(32), position_id varchar(32));
create table if not exists sys_user_tenant (id varchar(32) primary key, user_id varchar(32), tenant_id int);
create table if not exists sys_user_agent (id varchar(32) primary key, user_name varchar(100), agent_user_name varchar(100),
    start_time datetime, end_time datetime, status varchar(2));
create table if not exists sys_dict (id varchar(32) primary key, dict_name varchar(100), dict_code varchar(100));
create table if not exists sys_dict_item (id varchar(32) primary key, dict_id varchar(32), item_text varchar(100), item_value varchar(100),
    sort_order int);
create table if not exists sys_message_template (id varchar(32) primary key, template_code varchar(100), template_name varchar(100),
    template_content varchar(2000));
create table if not exists sys_announcement (id varchar(32) primary key, title varchar(255), msg_content varchar(4000), sender varchar(100),
    receiver varchar(100), template_code varchar(100), bus_type varchar(50), bus_id varchar(64), send_time datetime);
create table if not exists sys_log (id varchar(32) primary key, log_type int, log_content varchar(1000), operate_type int, create_time datetime);
create table if not exists design_form (id varchar(32) primary key, desform_code varchar(100), desform_name varchar(100),
    desform_icon varchar(100), cgform_code varchar(100), low_app_id varchar(32));
create table if not exists design_form_data (id varchar(32) primary key, desform_code varchar(100), desform_data_json varchar(4000),
    online_form_code varchar(100), online_form_data_id varchar(32));
create table if not exists onl_cgform_head (id varchar(32) primary key, table_name varchar(100), table_txt varchar(100));
create table if not exists onl_cgform_field (id varchar(32) primary key, cgform_head_id varchar(32), db_field_name varchar(100),
    db_field_txt varchar(100), order_num int);
create table if not exists low_app (id varchar(32) primary key, app_name varchar(100));
-- an example business table with a flow status column
create table if not exists demo_leave (id varchar(32) primary key, name varchar(100), days int, reason varchar(255),
    bpm_status varchar(10) default '1', create_by varchar(50));

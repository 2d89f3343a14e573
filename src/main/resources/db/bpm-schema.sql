-- Tables of the workflow module (ext_act_*); the engine creates its own act_* tables.
create table if not exists ext_act_process (
    id varchar(32) primary key,
    start_type varchar(32),
    process_type varchar(32),
    process_key varchar(100),
    process_name varchar(100),
    process_status int default 0,
    process_deploy_time datetime,
    process_xml_path varchar(255),
    process_xml longblob,
    pc_icon varchar(255),
    app_icon varchar(255),
    note varchar(500),
    create_by varchar(50),
    create_time datetime,
    update_time datetime,
    update_by varchar(50),
    urge_status varchar(2),
    back_status varchar(2),
    graphic_status varchar(2),
    auto_submit_status varchar(2),
    notify_way varchar(50),
    run_concurrent_mode varchar(2),
    trigger_other_process varchar(2),
    error_notice_user_ids varchar(500),
    error_notice_repeat varchar(2),
    process_json longtext,
    low_app_id varchar(32),
    tenant_id int,
    open_status int default 1,
    update_count int default 0
);
create table if not exists ext_act_process_form (
    id varchar(32) primary key,
    process_id varchar(32),
    relation_code varchar(100),
    form_table_name varchar(100),
    form_table_txt varchar(100),
    form_type varchar(10),
    title_exp varchar(255),
    trigger_action varchar(100)
);
create table if not exists ext_act_process_node (
    id varchar(32) primary key,
    process_id varchar(32),
    process_node_code varchar(100),
    process_node_name varchar(100),
    model_and_view varchar(255),
    model_and_view_mobile varchar(255),
    form_edit_status varchar(2)
);
create table if not exists ext_act_process_node_deployment (
    id varchar(32) primary key,
    process_id varchar(32),
    deployment_id varchar(64),
    process_node_code varchar(100),
    process_node_name varchar(100),
    model_and_view varchar(255),
    model_and_view_mobile varchar(255),
    form_edit_status varchar(2)
);
create table if not exists ext_act_process_node_permission (
    id varchar(32) primary key,
    process_id varchar(32),
    process_node_code varchar(100),
    rule_code varchar(100),
    status varchar(2)
);
create table if not exists ext_act_flow_data (
    id varchar(32) primary key,
    relation_code varchar(100),
    form_table_name varchar(100),
    form_data_id varchar(64),
    bpm_status_field varchar(50),
    bpm_status varchar(10),
    process_inst_id varchar(64),
    user_name varchar(50),
    create_time datetime
);
create table if not exists ext_act_design_flow_data (
    id varchar(32) primary key,
    desform_code varchar(100),
    desform_data_id varchar(64),
    table_name varchar(100),
    flow_code varchar(100),
    title_exp varchar(255),
    bpm_title varchar(255),
    bpm_status varchar(10),
    create_by varchar(50),
    create_time datetime
);
create table if not exists ext_act_expression (
    id varchar(32) primary key,
    name varchar(100),
    expression varchar(500)
);
create table if not exists ext_act_listener (
    id varchar(32) primary key,
    listener_name varchar(100),
    listener_event varchar(50),
    listener_type varchar(50),
    listener_value varchar(255)
);
create table if not exists ext_act_bpm_log (
    id varchar(32) primary key,
    proc_inst_id varchar(64),
    proc_name varchar(100),
    business_key varchar(64),
    task_id varchar(64),
    task_name varchar(100),
    task_def_key varchar(100),
    op_time datetime,
    op_user_id varchar(50),
    op_user_name varchar(50),
    remarks varchar(1000)
);
create table if not exists ext_act_bpm_file (
    id varchar(32) primary key,
    bpm_log_id varchar(32),
    file_name varchar(255),
    file_path varchar(500),
    file_size varchar(50)
);
create table if not exists ext_act_task_cc (
    id varchar(32) primary key,
    proc_def_id varchar(64),
    proc_inst_id varchar(64),
    execution_id varchar(64),
    task_def_key varchar(100),
    task_id varchar(64),
    task_name varchar(100),
    from_user_name varchar(50),
    cc_user_name varchar(50),
    create_time datetime
);
create table if not exists ext_act_task_notification (
    id varchar(32) primary key,
    proc_inst_id varchar(64),
    proc_name varchar(100),
    task_id varchar(64),
    task_name varchar(100),
    task_assignee varchar(50),
    notify_type varchar(20),
    remarks varchar(500),
    op_time datetime,
    create_by varchar(50),
    create_time datetime
);

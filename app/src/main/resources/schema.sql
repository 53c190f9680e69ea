CREATE TABLE IF NOT EXISTS business_customer (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    code VARCHAR(16),
    name VARCHAR(64),
    status INT DEFAULT 1,
    is_del INT DEFAULT 0,
    created_by BIGINT,
    last_updated_by BIGINT,
    last_update_date DATETIME
);

CREATE TABLE IF NOT EXISTS biz_product (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    product_type INT,
    type INT,
    status INT,
    expire_date DATETIME,
    assistant_num INT,
    device_num INT,
    device_num_encrypt VARCHAR(128),
    sale VARCHAR(64),
    permit_menu VARCHAR(1024),
    permit_role VARCHAR(1024),
    default_domain VARCHAR(64),
    user_domain VARCHAR(64),
    is_deleted INT DEFAULT 0,
    create_by BIGINT,
    create_time DATETIME,
    update_by BIGINT,
    update_time DATETIME
);

CREATE TABLE IF NOT EXISTS biz_product_corp (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_product_id BIGINT,
    corp_id VARCHAR(64),
    corp_id_str VARCHAR(128),
    corp_name VARCHAR(128),
    is_deleted INT DEFAULT 0,
    create_by BIGINT,
    create_time DATETIME,
    update_by BIGINT,
    update_time DATETIME
);

CREATE TABLE IF NOT EXISTS organization (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    business_customer_id BIGINT,
    pid BIGINT,
    name VARCHAR(128),
    level INT,
    symbol VARCHAR(8),
    creator_id BIGINT,
    create_time DATETIME,
    updator_id BIGINT,
    update_time DATETIME
);

CREATE TABLE IF NOT EXISTS user (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    business_customer_id BIGINT,
    node_id BIGINT,
    name VARCHAR(64),
    nick_name VARCHAR(64),
    password VARCHAR(128),
    mobile VARCHAR(32),
    avatar VARCHAR(256),
    sex INT,
    expired INT DEFAULT 0,
    disabled INT DEFAULT 0,
    password_error_times INT DEFAULT 0,
    is_system INT DEFAULT 0,
    is_del INT DEFAULT 0,
    creator_id BIGINT,
    create_time DATETIME,
    updator_id BIGINT,
    update_time DATETIME
);

CREATE TABLE IF NOT EXISTS user_role_manage_node (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_id BIGINT,
    node_id BIGINT
);

CREATE TABLE IF NOT EXISTS user_wechat_account (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_id BIGINT,
    wechat_account_id VARCHAR(64)
);

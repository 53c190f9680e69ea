#!/usr/bin/env bash
# Installs MariaDB and Redis from Debian's packages when they are missing, starts both on this
# machine and creates the database and its user. Settings: DB_NAME, DB_USER, DB_PASSWORD.
set -euo pipefail
DB_NAME=${DB_NAME:-user_center}
DB_USER=${DB_USER:-user_center}
DB_PASSWORD=${DB_PASSWORD:-user_center}

if ! command -v mariadbd >/dev/null || ! command -v redis-server >/dev/null; then
    export DEBIAN_FRONTEND=noninteractive
    apt-get update
    apt-get install -y mariadb-server redis-server
fi

service mariadb start
redis-cli ping >/dev/null 2>&1 || redis-server --daemonize yes --dir /tmp

for i in $(seq 30); do
    mariadb -e "select 1" >/dev/null 2>&1 && redis-cli ping >/dev/null 2>&1 && break
    sleep 1
done

mariadb <<SQL
CREATE DATABASE IF NOT EXISTS \`$DB_NAME\` DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL ON \`$DB_NAME\`.* TO '$DB_USER'@'localhost';
GRANT ALL ON \`$DB_NAME\`.* TO '$DB_USER'@'127.0.0.1';
SQL

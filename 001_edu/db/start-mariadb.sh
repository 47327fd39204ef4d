#!/usr/bin/env bash
# Starts a local MariaDB (Debian's mariadb-server) for the database programs: its own data folder,
# listening on 127.0.0.1 port 3306. A server that already answers there is left alone. Then loads
# schema.sql and creates the accounts that the programs' code names, with the passwords written there.
set -euo pipefail
PATH=$PATH:/usr/sbin:/sbin
here=$(cd "$(dirname "$0")" && pwd)
data=${SUPERHEROES_DB_DIR:-/tmp/superheroes-mariadb}
socket=$data/mariadb.sock
user=$(id -un)

answers() {
	mariadb-admin --no-defaults --protocol=tcp --host=127.0.0.1 --port=3306 ping >/dev/null 2>&1
}

if answers; then
	echo "A server already answers on 127.0.0.1:3306; leaving it as it is."
else
	if [ ! -d "$data/mysql" ]; then
		mkdir -p "$data"
		mariadb-install-db --no-defaults --datadir="$data" --user="$user" \
			--auth-root-authentication-method=normal --skip-test-db >"$data/install.log" 2>&1
	fi
	setsid mariadbd --no-defaults --datadir="$data" --socket="$socket" --pid-file="$data/mariadb.pid" \
		--bind-address=127.0.0.1 --port=3306 --skip-name-resolve --user="$user" \
		--log-error="$data/error.log" </dev/null >/dev/null 2>&1 &
	for _ in $(seq 60); do
		answers && break
		sleep 0.5
	done
	answers || { echo "MariaDB did not start; see $data/error.log" >&2; exit 1; }
	echo "MariaDB started on 127.0.0.1:3306 with its data in $data."
fi

if [ ! -S "$socket" ]; then
	echo "Not this script's server: load $here/schema.sql and the accounts by hand." >&2
	exit 0
fi
{
	cat "$here/schema.sql"
	for account in "panel_user:PASSWORD_PLACEHOLDER" "dbuser:YOUR_DB_PASSWORD" "USERNAME:PASSWORD"; do
		name=${account%%:*}
		echo "CREATE USER IF NOT EXISTS '$name'@'%' IDENTIFIED BY '${account#*:}';"
		for db in proj_super_hero var_reference var_hgmd_pro_2013_2 kb_screen_panel; do
			echo "GRANT ALL ON $db.* TO '$name'@'%';"
		done
	done
} | mariadb --no-defaults --socket="$socket" --user=root
echo "Schema and accounts loaded."
